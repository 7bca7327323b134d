/*
 * Renders the protection-PIN section of the profile screen as a composable called like a function,
 * reading and writing MutableState holders owned by the caller. While no PIN is set, it shows an
 * entry field and a save button. Pressing the button clears the error and message texts, then
 * passes every state holder to perfilSalvarPin in a coroutine on the supplied scope.
 */
package app.renrevex

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray

// Card do PIN de proteção. O campo e o botão para definir o PIN (4 dígitos)
// só aparecem enquanto ainda não há PIN cadastrado (temPin == false).
class PerfilPinCard(
    private val p: Paleta,
    private val scope: CoroutineScope,
    private val temPin: MutableState<Boolean>,
    private val pinNovo: MutableState<String>,
    private val erro: MutableState<String>,
    private val msg: MutableState<String>,
    private val estadoAssinatura: MutableState<String>,
    private val planoRot: MutableState<String>,
    private val emCancelamento: MutableState<Boolean>,
    private val restanteMs: MutableState<Long>,
    private val dependentes: MutableState<JSONArray>,
    private val papelU: MutableState<String>,
    private val nome: MutableState<String>,
    private val emailU: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Rotulo("PIN de proteção")
        Corpo(
            if (temPin.value) "PIN definido. Ele libera a desativação e a saída da conta. O reset é só pelo suporte."
            else "Defina um PIN de 4 dígitos (idealmente o cônjuge digita). Depois, só com ele se desativa a proteção ou se sai da conta.",
            p.ink,
            13
        )
        // Once temPin turns true, the entry controls disappear and only the explanatory text
        // remains.
        if (!temPin.value) {
            Campo(
                pinNovo.value,
                // Mantém apenas dígitos, no máximo 4
                { s -> pinNovo.value = s.filter { it.isDigit() }.take(4) },
                "PIN (4 dígitos)",
                "••••",
                senha = true
            )
            // Only exactly four characters count as valid. For example, typing "12a3" is filtered
            // to "123" by the field above and stays invalid.
            val pinValido = pinNovo.value.length == 4
            BotaoAccent("Salvar PIN", pinValido) {
                erro.value = ""
                msg.value = ""
                scope.launch {
                    perfilSalvarPin(
                        pinNovo, msg, scope, estadoAssinatura, planoRot, emCancelamento,
                        restanteMs, temPin, dependentes, papelU, nome, emailU, erro
                    )
                }
            }
        }
    }
}
