/*
 * Renders the reply to a spouse's invitation: a when field and two buttons that each launch a
 * coroutine, send the answer with the saved token on the IO dispatcher, then put a confirmation or
 * error text in msg for display.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ColumnScope.ConviteAcoes(p: Paleta, scope: CoroutineScope, quando: MutableState<String>, msg: MutableState<String>) {
    Rotulo("Seu cônjuge te convidou")
    Corpo("Se quiser e puder, diga quando. Se não for a hora, tudo bem.", p.ink)
    Campo(quando.value, { quando.value = it }, "Quando?", "ex: sexta à noite")
    BotaoAccent("Aceitar") {
        scope.launch {
            // With no saved token the tap does nothing and msg keeps its old text.
            val token = Sessao.token ?: return@launch
            // A blank when field is sent as a default phrase.
            val r = withContext(Dispatchers.IO) { Api.responderConvite(true, quando.value.ifBlank { "em breve" }, token) }
            msg.value = if (r.ok) "Combinado!" else (r.erro ?: "Erro")
        }
    }
    BotaoFantasma("Agora não") {
        scope.launch {
            val token = Sessao.token ?: return@launch
            val r = withContext(Dispatchers.IO) { Api.responderConvite(false, "", token) }
            msg.value = if (r.ok) "Tudo bem. Ele vai entender." else (r.erro ?: "Erro")
        }
    }
}
