/*
 * Sends the pairing request on an IO dispatcher and clears the loading flag. On success it saves
 * the returned token as the session and calls aoEntrar; otherwise it shows an error message.
 */
package app.renrevex

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ParearEntrar(
   private val ctx: Context,
   private val aoEntrar: () -> Unit,
   private val codigo: MutableState<String>,
   private val email: MutableState<String>,
   private val senha: MutableState<String>,
   private val carregando: MutableState<Boolean>,
   private val erro: MutableState<String>,
) {
   suspend operator fun invoke() {
      // Only the Api call runs on Dispatchers.IO; the state writes below happen after withContext
      // returns to the caller's dispatcher.
      val r = withContext(Dispatchers.IO) { ParearRequisicao(codigo, email, senha)() }
      carregando.value = false
      // If r.erro is null, the fixed invalid-code message is shown.
      if (r.ok) {
         Sessao.salvar(ctx, r.corpo.optString("token"), "ela")
         aoEntrar()
      } else erro.value = r.erro ?: "Código inválido."
   }
}
