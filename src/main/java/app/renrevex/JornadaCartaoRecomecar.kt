/*
 * Shows the restart card with a label, text and a button; pressing the button only sets the
 * caller-owned confirmar state to true and records nothing itself.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Conteúdo do cartão "Recomeçar": abre a confirmação de recaída.
class JornadaCartaoRecomecar(private val p: Paleta, private val confirmar: MutableState<Boolean>) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        Rotulo("Recomeçar")
        Corpo("Teve uma recaída? Sem culpa — registre e recomece. Um dia de cada vez.", cor = p.ink, tamanho = 13)
        BotaoFantasma("Registrar uma recaída") { confirmar.value = true }
    }
}
