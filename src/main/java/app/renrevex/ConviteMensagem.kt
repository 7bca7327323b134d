/*
 * Shows the current invitation reply text from msg in the palette's accent color.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.ConviteMensagem(p: Paleta, msg: MutableState<String>) {
    Corpo(msg.value, p.accent)
}
