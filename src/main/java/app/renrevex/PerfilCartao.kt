/*
 * Renders the computer-pairing card as a two-state view keyed on codigoPC: while it is empty, a
 * button requests a code; otherwise the code is shown with setup steps. gerarComputador clears
 * erroPC, runs codigoComputadorRequest on the IO dispatcher inside the class's scope, and stores
 * either the returned "codigo" or an error message. Recomposition is then driven by the shared
 * MutableState values.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PerfilCartao(
    private val scope: CoroutineScope,
    private val p: Paleta,
    private val codigoPC: MutableState<String>,
    private val erroPC: MutableState<String>,
) {
    /**
     * Conteúdo do cartão Computador: gera um código de pareamento para o
     * computador ou mostra o código já gerado.
     */
    @Composable
    fun ColumnScope.Cartao() {
        // ══ Computador ══════════════════════════════════════════════════
        Rotulo("Computador")
        Corpo(
            "Proteja também o computador (Windows). O bloqueio vale em todos os navegadores, e seu cônjuge é avisado se a proteção cair.",
            null, 13
        )
        // An empty code means none has been generated yet, so the request button and any earlier
        // error are shown.
        if (codigoPC.value.isEmpty()) {
            BotaoSuave("Proteger um computador") {
                gerarComputador()
            }
            Erro(erroPC.value)
        } else {
            Corpo(
                "1. No computador, abra protecao.example/windows, baixe e instale.\n" +
                        "2. Na página que abrir, digite este código:",
                p.ink, 13
            )
            Display(codigoPC.value, 34, p.accent)
            Corpo("O código vale por 15 minutos.", null, 12)
            BotaoFantasma("Gerar outro código") {
                // Clearing the code returns the card to its button state; no new request is made
                // until that button is pressed.
                codigoPC.value = ""
            }
        }
    }

    private fun gerarComputador() {
        erroPC.value = ""
        scope.launch {
            val tk = Sessao.token ?: return@launch
            val rs = withContext(Dispatchers.IO) { codigoComputadorRequest(tk) }
            if (rs.ok) codigoPC.value = rs.corpo.optString("codigo")
            else erroPC.value = rs.erro ?: "Não foi possível gerar o código."
        }
    }
}
