/*
 * Shows a fixed summary heading and a body that names the holder as guardian only when nomeTitular
 * is not blank. Otherwise it falls back to a generic sentence.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Cartão "Resumo": situação do casal, com o nome do titular quando houver. */
internal class ResumoCartao(
    private val nomeTitular: String,
) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        with(cartao) {
            Rotulo("Resumo")
            Display("Vocês caminham juntos", tamanho = 22)
            // isNotBlank treats an empty or whitespace-only name as absent, so a name like "  "
            // gets the generic text.
            Corpo(
                if (nomeTitular.isNotBlank())
                    "Você também está protegida, com $nomeTitular como seu guardião."
                else
                    "Você também está protegida. Vocês caminham juntos.",
            )
        }
    }
}
