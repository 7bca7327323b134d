/*
 * Shows a fixed waiting-for-reply message, passing p.accent to Corpo; it reads no invite state.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Enviado, aguardando. */
internal class ConviteTelaEnviado(private val p: Paleta,
) {
  @Composable
  fun invoke(
    cartao: ColumnScope,
  ) {
    Corpo(
      "Convite enviado. Aguardando a resposta do seu cônjuge.",
      p.accent,
    )
  }

}
