/*
 * Checks the typed guardian PIN with the server on the IO dispatcher. On success it closes the PIN
 * prompt and calls desativar; otherwise it sets an error message.
 */
package app.renrevex

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DesligarPinAction(
    private val pinDesliga: MutableState<String>,
    private val verificando: MutableState<Boolean>,
    private val pedindoPin: MutableState<Boolean>,
    private val context: Context,
    private val ativo: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val pinErro: MutableState<String>
) {
    suspend operator fun invoke() {
        // Without a session token, nothing is sent.
        val token = Sessao.token ?: return
        val resultado = withContext(Dispatchers.IO) { VerifyPinRequest(token, pinDesliga)() }
        verificando.value = false
        // Both the transport result and the body's "ok" field must be true, and a missing field
        // counts as false.
        if (resultado.ok && resultado.corpo.optBoolean("ok")) {
            pedindoPin.value = false
            desativar(context, ativo, scope)
        } else pinErro.value = "Senha do guardião incorreta."
    }
}
