/*
 * Collects the spouse's name and asks Api.gerarCodigoGuardiao for a pairing code, storing
 * codigoPareamento in the shared codigoGerado state. The gerando flag relabels and disables the
 * button while a request runs.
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
fun ColumnScope.ConvidarConjugeCartao(
    scope: CoroutineScope,
    nomeConjuge: MutableState<String>,
    gerando: MutableState<Boolean>,
    codigoGerado: MutableState<String>
) {
    Rotulo("Convidar cônjuge")
    Campo(nomeConjuge.value, { nomeConjuge.value = it }, "Nome do cônjuge", "Nome")
    BotaoAccent(
        if (gerando.value) "Gerando..." else "Gerar código",
        !gerando.value && nomeConjuge.value.isNotBlank()
    ) {
        gerando.value = true
        scope.launch {
            val token = Sessao.token
            // With no session token nothing is sent; gerando resets so the button works again.
            if (token == null) {
                gerando.value = false
                return@launch
            }

            val resultado =
                withContext(Dispatchers.IO) {
                    Api.gerarCodigoGuardiao(nomeConjuge.value.trim(), token)
                }

            if (resultado.ok) {
                codigoGerado.value =
                    resultado.corpo.optString("codigoPareamento")
            }

            gerando.value = false
        }
    }
}
