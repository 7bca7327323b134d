/*
 * Sends the invite on the IO dispatcher and writes a user-facing result into msg.
 */
package app.renrevex

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Enviar convite e guardar a mensagem do resultado. */
internal suspend fun enviarConviteAcao(msg: MutableState<String>) {
  // Without a session token it returns early and leaves msg unchanged.
  val t = Sessao.token ?: return
  val r = withContext(Dispatchers.IO) { Api.enviarConvite(t) }
  // The fallback text is used only when the call failed and r.erro is null.
  msg.value = if (r.ok) "Convite enviado!" else r.erro ?: "Seu cônjuge precisa entrar na conta primeiro."
}
