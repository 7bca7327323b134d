/*
 * Launches a coroutine that withdraws a pending cancellation for the given token. On success it
 * posts a notice and reloads the account state via carregar; otherwise it writes the error text,
 * or a fallback, into erro.
 */
package app.renrevex

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal fun desistirCancelamento(
    token: String, 
    scope: CoroutineScope,
    msg: MutableState<String>,
    estadoAssinatura: MutableState<String>, planoRot: MutableState<String>,
    emCancelamento: MutableState<Boolean>, restanteMs: MutableState<Long>,
    temPin: MutableState<Boolean>, dependentes: MutableState<JSONArray>,
    papelU: MutableState<String>, nome: MutableState<String>, emailU: MutableState<String>,
    erro: MutableState<String>,
) = scope.launch {
    // The token arrives as a parameter, so unlike confirmarCancelamento there is no session check
    // here; the network call runs on the IO dispatcher.
    val r = withContext(Dispatchers.IO) { Api.cancelarDesistir(token) }
    if (r.ok) {
        msg.value = "Cancelamento desfeito. Voltou a valer normalmente."
        carregar(scope, estadoAssinatura, planoRot, emCancelamento, restanteMs,
            temPin, dependentes, papelU, nome, emailU)
    } else erro.value = r.erro ?: "falha ao desistir"
}
