/*
 * Sends a new dependant's trimmed name and parsed age to Api.criarDependente on the IO dispatcher.
 * On success it clears the form fields, hides the add form and calls carregar to reload the shared
 * profile state; on failure it writes the server error or a fallback message into erro.
 */
package app.renrevex

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

// Adiciona um dependente e recarrega o perfil. O estado é compartilhado
// por MutableState<T>: lido via .value e mutado via .value = ...

internal suspend fun adicionarDependente(
    nomeDep: MutableState<String>,
    idadeDep: MutableState<String>,
    mostrarAddDep: MutableState<Boolean>,
    scope: CoroutineScope,
    estadoAssinatura: MutableState<String>,
    planoRot: MutableState<String>,
    emCancelamento: MutableState<Boolean>,
    restanteMs: MutableState<Long>,
    temPin: MutableState<Boolean>,
    dependentes: MutableState<JSONArray>,
    papelU: MutableState<String>,
    nome: MutableState<String>,
    emailU: MutableState<String>,
    erro: MutableState<String>,
) {
    // With no session token, nothing is sent and no error is shown.
    val tk = Sessao.token ?: return
        val rs = withContext(Dispatchers.IO) {
            // An empty or non-numeric age becomes null here rather than failing, so the request
            // still goes out.
            Api.criarDependente(nomeDep.value.trim(), idadeDep.value.toIntOrNull(), tk)
        }
        if (rs.ok) {
            nomeDep.value = ""
            idadeDep.value = ""
            mostrarAddDep.value = false
            carregar(scope, estadoAssinatura, planoRot, emCancelamento, restanteMs, temPin, dependentes, papelU, nome, emailU)
        } else erro.value = rs.erro ?: "Não foi possível adicionar."
}
