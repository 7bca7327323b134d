/*
 * Shows a failed-charge warning that quotes a deadline held in shared state, plus an accent button
 * that runs the injected assinatura callback. The card never writes pausaEm; it only displays it.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Cartão "Pagamento pendente": pede para regularizar a cobrança do cartão. */
internal class PagamentoPendenteCartao(
    private val paleta: Paleta,
    private val assinatura: () -> Unit,
    private val pausaEm: MutableState<String>,
) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        with(cartao) {
            Rotulo("Pagamento pendente")
            // pausaEm.value is read during composition, so when another part of the code changes
            // that state the message recomposes with the new text.
            Corpo(
                "Não conseguimos cobrar seu cartão. Atualize até " +
                    "${pausaEm.value}, senão a proteção e os avisos ao " +
                    "seu cônjuge são pausados.",
                cor = paleta.ink,
                tamanho = 13,
            )
            BotaoAccent("Regularizar pagamento", onClick = assinatura)
        }
    }
}
