/*
 * Shows the appearance section: a label, then Seg gets three theme options and the current key,
 * and a choice goes to mudarTema.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Seção Aparência (Automático / Claro / Escuro). */
internal class PerfilAparencia(
    private val tema: String,
    private val mudarTema: (String) -> Unit
) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        Rotulo("Aparência")
        // Pairs of stored key and shown label; tema is compared against these keys.
        val temas = listOf(
            "auto" to "Automático",
            "claro" to "Claro",
            "escuro" to "Escuro",
        )
        Seg(temas, tema, { mudarTema(it) })
    }
}
