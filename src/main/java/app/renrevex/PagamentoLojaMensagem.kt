/*
 * Shows the current text of a shared message state as body text in the palette's ink colour.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.PagamentoLojaMensagem(
    p: Paleta,
    mensagem: MutableState<String>
) {
    Corpo(
        mensagem.value, cor = p.ink
    )
}
