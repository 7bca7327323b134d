/*
 * Adds one ItemLinha row to a column, passing avisos as its onClick.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.AvisosLinhaCartao(avisos: () -> Unit) {
    ItemLinha("Avisos", "Alertas e recados do casal", onClick = avisos)
}
