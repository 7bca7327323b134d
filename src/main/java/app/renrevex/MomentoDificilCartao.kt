/*
 * Shows a difficult-moment card whose single button calls momento; the card keeps no state of its
 * own.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.MomentoDificilCartao(momento: () -> Unit) {
    Rotulo("Momento difícil?")
    Corpo("Se bateu a tentação agora, respire. Você não está sozinho nesta luta.")
    BotaoSuave("Preciso de ajuda agora", onClick = momento)
}
