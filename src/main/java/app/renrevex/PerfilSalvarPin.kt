/*
 * Runs Api.definirPin on the IO dispatcher and writes the outcome into the caller's states: msg
 * and a cleared pin on success, erroServ on failure. Apart from pin, msg and erroServ, every
 * parameter is only forwarded to carregar.
 */
package app.renrevex

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

// Salva o novo PIN no servidor e, se der certo, recarrega os dados do perfil.
internal suspend fun CoroutineScope.perfilSalvarPin(
    pin: MutableState<String>,
    msg: MutableState<String>,
    scope: CoroutineScope,
    assinatura: MutableState<String>,
    planoRot: MutableState<String>,
    cancelamento: MutableState<Boolean>,
    restante: MutableState<Long>,
    comPin: MutableState<Boolean>,
    deps: MutableState<JSONArray>,
    papel: MutableState<String>,
    nome: MutableState<String>,
    emailUser: MutableState<String>,
    erroServ: MutableState<String>
) {
    // Without a session token nothing is sent and no message is set.
    val tok = Sessao.token ?: return
    val r = withContext(Dispatchers.IO) { Api.definirPin(pin.value, tok) }
    if (r.ok) {
        msg.value = "PIN salvo."
        // Emptied only on success; on failure the typed PIN stays in place.
        pin.value = ""
        carregar(scope, assinatura, planoRot, cancelamento, restante, comPin, deps, papel, nome, emailUser)
    } else erroServ.value = r.erro ?: "Erro ao salvar PIN."
}
