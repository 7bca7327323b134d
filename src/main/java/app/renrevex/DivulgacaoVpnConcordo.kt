/*
 * Supplies the bold "Concordo e quero ligar" label for a text button, colored p.accent and set in
 * fonteCorpo, unlike the plain-weight "Agora não" label.
 */
package app.renrevex

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class DivulgacaoVpnConcordo(
  private val p: Paleta) {
  @Composable
  fun invoke(
    textButton: RowScope,
  ) {
    Text(
      "Concordo e quero ligar",
      color = p.accent,
      fontWeight = FontWeight.Bold,
      fontFamily = fonteCorpo,
    )
  }

}
