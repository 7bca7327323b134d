/*
 * Supplies the "Agora não" label as button content in a RowScope, colored p.muted and set in
 * fonteCorpo.
 */
package app.renrevex

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DivulgacaoVpnAgoraNao(
  private val p: Paleta) {
  @Composable
  fun invoke(
    textButton: RowScope,
  ) {
    Text(
      "Agora não",
      color = p.muted,
      fontFamily = fonteCorpo,
    )
  }

}
