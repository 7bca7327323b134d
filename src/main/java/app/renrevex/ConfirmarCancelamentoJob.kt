/*
 * Launches a coroutine that asks the server to confirm a pending cancellation. On success it shows
 * a notice and reloads the account state through carregar; on failure it writes the server's
 * error, or a fixed fallback, into erro.
 */
package app.renrevex

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal fun confirmarCancelamento(
    scope: CoroutineScope,
    msg: MutableState<String>,
    estadoAssinatura: MutableState<String>, planoRot: MutableState<String>,
    emCancelamento: MutableState<Boolean>, restanteMs: MutableState<Long>,
    temPin: MutableState<Boolean>, dependentes: MutableState<JSONArray>,
    papelU: MutableState<String>, nome: MutableState<String>, emailU: MutableState<String>,
    erro: MutableState<String>,
) = scope.launch {
    // With no session token the coroutine ends silently, leaving msg and erro untouched.
    val token = Sessao.token ?: return@launch
    val r = withContext(Dispatchers.IO) { Api.cancelarConfirmar(token) }
    if (r.ok) {
        msg.value = "Cancelamento confirmado. A proteção segue por 72h."
        carregar(scope, estadoAssinatura, planoRot, emCancelamento, restanteMs,
            temPin, dependentes, papelU, nome, emailU)
    } else erro.value = r.erro ?: "Ainda na janela de espera."
}
