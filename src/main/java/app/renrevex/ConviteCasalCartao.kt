/*
 * Shows a couple-invitation card with a label, body text and one button that calls the convite
 * callback.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.ConviteCasalCartao(convite: () -> Unit) {
    Rotulo("Um tempo de vocês dois")
    Corpo("Às vezes o que a gente procura ali é conexão. Convide seu cônjuge — reencontro, não escape.")
    BotaoSuave("Abrir convite", onClick = convite)
}
