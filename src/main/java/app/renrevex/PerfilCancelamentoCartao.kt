/*
 * Renders the cancel-subscription section of the profile screen as a fragment of a Compose column.
 * The caller owns every MutableState, and this class only reads and writes them. The value of
 * emCancelamento picks the view: either the waiting window with the countdown text passed in as
 * relogio, or a single start button. Each tap launches a coroutine on the injected scope, and that
 * coroutine calls the API or a helper.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class PerfilCancelamentoCartao(
    private val p: Paleta,
    private val relogio: String,
    private val scope: CoroutineScope,
    private val emCancelamento: MutableState<Boolean>,
    private val restanteMs: MutableState<Long>,
    private val msg: MutableState<String>,
    private val estadoAssinatura: MutableState<String>,
    private val planoRot: MutableState<String>,
    private val temPin: MutableState<Boolean>,
    private val dependentes: MutableState<JSONArray>,
    private val papelU: MutableState<String>,
    private val nome: MutableState<String>,
    private val emailU: MutableState<String>,
    private val erro: MutableState<String>,
) {
    /**
     * Because this is a ColumnScope extension, it must be invoked inside a Column; recomposition
     * re-reads the states on each change.
     */
    @Composable
    fun ColumnScope.Content() {
        // ── Cancelamento com janela de espera ───────────────────────────
                Rotulo("Cancelar assinatura")
                if (emCancelamento.value) {
                    Corpo(
                        "Antes de cancelar, respire. Muita gente volta atrás nesses minutos — e seu cônjuge já foi avisado.",
                        p.ink, 13,
                    )
                    Display(relogio, 34, p.gold)
                    // O botão só fica habilitado quando a espera termina
                    val esperaAcabou = restanteMs.value <= 0L
                    BotaoPerigo(
                        if (esperaAcabou) "Confirmar cancelamento" else "Confirmar (disponível em $relogio)",
                        habilitado = esperaAcabou,
                    ) {
                        scope.launch {
                            // confirmarCancelamento receives the same scope and states, including
                            // msg and erro, so it can report its own outcome.
                            confirmarCancelamento(scope, msg, estadoAssinatura, planoRot, emCancelamento, restanteMs, temPin, dependentes, papelU, nome, emailU, erro)
                        }
                    }
                    BotaoFantasma("Quero manter minha proteção") {
                        scope.launch {
                            // Without a session token the coroutine returns silently, so the tap
                            // has no visible effect.
                            val tk = Sessao.token ?: return@launch
                            // Desistir is the one call that ends the waiting window; it reloads the
                            // profile on success.
                            desistirCancelamento(tk, scope, msg, estadoAssinatura, planoRot, emCancelamento, restanteMs, temPin, dependentes, papelU, nome, emailU, erro)
                        }
                    }
                } else {
                    Corpo(
                        "Ao cancelar, abre uma janela de espera de alguns minutos e seu cônjuge é avisado na hora.",
                        p.ink, 13,
                    )
                    BotaoFantasma("Cancelar assinatura") {
                        // Clearing both messages first keeps text from an earlier attempt from
                        // showing beside the new result.
                        erro.value = ""
                        msg.value = ""
                        scope.launch {
                            val tk = Sessao.token ?: return@launch
                            // The request runs on the IO dispatcher, and the states below are
                            // written back on the scope's own context.
                            val r = withContext(Dispatchers.IO) { Api.cancelar(tk) }
                            if (r.ok) {
                                // On success only the profile reload runs, and the view switches
                                // only if that reload sets emCancelamento.
                                carregar(scope, estadoAssinatura, planoRot, emCancelamento, restanteMs, temPin, dependentes, papelU, nome, emailU)
                            } else {
                                // A generic message is used when the API gives no error text.
                                erro.value = r.erro ?: "Não foi possível cancelar."
                            }
                        }
                    }
                }
    }
}
