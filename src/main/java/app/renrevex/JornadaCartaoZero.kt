package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Conteúdo do cartão de confirmação: registra a recaída e recarrega a jornada.
class JornadaCartaoZero(private val p: Paleta, private val scope: CoroutineScope, private val confirmar: MutableState<Boolean>, private val dados: MutableState<JSONObject?>, private val carregar: (CoroutineScope, MutableState<JSONObject?>) -> Unit) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        val erro = remember { mutableStateOf("") }
        Rotulo("Recomeçar do zero?")
        Corpo("Sua caminhada volta a contar do zero. Sem culpa.", cor = p.ink)
        Erro(erro.value)
        BotaoPerigo("Recomeçar") {
            scope.launch {
                // With no session token the coroutine ends quietly and the confirmation stays
                // open.
                val tk = Sessao.token ?: return@launch
                // The network call runs on the IO dispatcher, off the UI thread.
                val r = withContext(Dispatchers.IO) { Api.recaida(tk) }
                // A refusal keeps the confirmation open with its message; nothing was recorded.
                if (!r.ok) { erro.value = r.erro ?: "Erro ao registrar a recaída."; return@launch }
                // Runs only after recaida succeeds, so the reload shows the restarted count.
                confirmar.value = false; carregar(scope, dados)
            }
        }
        BotaoFantasma("Agora não") { confirmar.value = false }
    }
}
