/*
 * Shows the prompt for the guardian's PIN before protection is switched off, keeping input, error
 * and progress in shared MutableState objects. Confirming launches DesligarPinAction, which reads
 * the same pinDesliga and writes verificando, pinErro and pedindoPin back.
 */
package app.renrevex

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PinCardContent(private val nomeGuardiao: String, private val scope: CoroutineScope, private val context: Context, private val pinDesliga: MutableState<String>, private val pinErro: MutableState<String>, private val verificando: MutableState<Boolean>, private val pedindoPin: MutableState<Boolean>, private val ativo: MutableState<Boolean>) {
    @Composable
    fun ColumnScope.Content() {
        Rotulo("Essa ação precisa do guardião")
        // A blank name falls back to a generic spouse label here, but the body line below uses the
        // name as given.
        Display("Peça a senha de ${nomeGuardiao.ifBlank { "seu cônjuge" }}", 20)
        Corpo("Só $nomeGuardiao pode liberar. É assim que vocês se protegem: ninguém desliga sozinho, num momento de fraqueza.", tamanho = 13)
        val digitar = remember { { valor: String ->
            pinDesliga.value = valor.filter { c -> c.isDigit() }.take(4)
        } }
        Campo(pinDesliga.value, digitar, "PIN do cônjuge", "••••", senha = true)
        Erro(pinErro.value)
        // Requires exactly four digits and no check in progress, which blocks double submits.
        val podeConfirmar = !verificando.value && pinDesliga.value.length == 4
        val confirmar: () -> Unit = remember(scope, context) {
            {
                // Set before launching so the button disables at once; DesligarPinAction clears it
                // when the reply arrives.
                verificando.value = true
                pinErro.value = ""
                scope.launch { DesligarPinAction(pinDesliga, verificando, pedindoPin, context, ativo, scope, pinErro)() }
            }
        }
        BotaoPerigo(if (verificando.value) "Verificando..." else "Confirmar e desligar", podeConfirmar, confirmar)
        val deixar: () -> Unit = remember { { pedindoPin.value = false } }
        BotaoFantasma("Deixar como está", onClick = deixar)
    }
}
