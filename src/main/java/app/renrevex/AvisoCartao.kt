/*
 * Renders one notice card: the title, with a "Novo" pill while unread, then the body. Unread cards
 * also show a button that marks the notice as read on the IO dispatcher. It then reloads the
 * message list into msgs and carregando through carregar.
 */
package app.renrevex

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun ColumnScope.AvisoCartao(
    aviso: JSONObject,
    p: Paleta,
    lida: Boolean,
    scope: CoroutineScope,
    id: String?,
    msgs: MutableState<JSONArray>,
    carregando: MutableState<Boolean>
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(aviso.optString("titulo"), color = p.ink, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, fontFamily = fonteCorpo)
        if (!lida) Pill("Novo", "wait")
    }
    Corpo(aviso.optString("corpo"), cor = p.ink)
    if (!lida) {
        BotaoFantasma("Marcar como lida", onClick = {
            scope.launch {
                // Without a session token the coroutine ends quietly, so nothing is marked and the
                // list is not reloaded.
                val tok = Sessao.token ?: return@launch
                withContext(Dispatchers.IO) { Api.lerMensagem(id!!, tok) }
                // This runs only after the IO call has returned, so the reload comes after the
                // read request.
                carregar(scope, msgs, carregando)
            }
        })
    }
}
