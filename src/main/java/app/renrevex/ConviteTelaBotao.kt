/*
 * Renders the invite card's action area: a consolation line passed with p.ink to Corpo, shown only
 * when the state string equals "recusado", then a button that is always shown. Its click launches
 * the send-invite action in the given scope, and that action later writes its outcome into msg.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConviteTelaBotao(
    private val estado: String,
    private val p: Paleta,
    private val scope: CoroutineScope,
    private val msg: MutableState<String>,
) {
  @Composable
  fun invoke(
    cartao: ColumnScope,
  ) {
    if (estado == "recusado") {
      Corpo(
        "Agora não deu — mas vocês estão juntos nisso.",
        p.ink,
      )
    }
    BotaoAccent(
      "Convidar para uma noite a sós",
    ) { enviarConvite(scope, msg) }
  }

  // Envia o convite em segundo plano, sem travar a tela.
  private fun enviarConvite(scope: CoroutineScope, msg: MutableState<String>) { scope.launch { enviarConviteAcao(msg) } }
}
