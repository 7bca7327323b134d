/*
 * Shows the accepted-invite text with the meeting time taken from the "quando" field of the shared
 * invite JSON.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** O cônjuge aceitou o convite. */
internal class ConviteTelaTopou(
    private val p: Paleta,
    private val convite: MutableState<JSONObject?>,
) {
  @Composable
  fun invoke(
    cartao: ColumnScope,
  ) {
    // A null invite state puts the word "null" in the text.
    Corpo(
      "Seu cônjuge topou! Encontro: ${convite.value?.optString("quando")}",
      p.accent,
    )
  }

}
