/*
 * Shows the current payment message in the palette's ink colour, and recomposes whenever the
 * shared message state changes.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PagamentoMensagem(private val p: Paleta, private val mensagemState: MutableState<String>) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        Corpo(mensagemState.value, p.ink)
    }
}
