/*
 * Shows the scheduled-meeting line, built from the "quando" field of the shared invite state.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** Encontro marcado. */
internal class ConviteTelaEncontro(
    private val p: Paleta,
    private val convite: MutableState<JSONObject?>,
) {
  @Composable
  fun invoke(
    cartao: ColumnScope,
  ) {
    // A null invite prints the word "null"; a missing key prints nothing, since optString returns
    // "" for it.
    Corpo(
      "Encontro marcado: ${convite.value?.optString("quando")}",
      p.accent,
    )
  }

}
