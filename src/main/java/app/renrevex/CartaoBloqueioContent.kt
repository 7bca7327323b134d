/*
 * Renders the paused-protection card inside a Column, picking headline, body and button from the
 * guardian flag and the block reason in motivoBloqueio, and recomposes whenever that reason
 * changes.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CartaoBloqueioContent(private val ehGuardiao: Boolean, private val p: Paleta, private val assinatura: () -> Unit, private val motivoBloqueio: MutableState<String>) {
    @Composable
    fun ColumnScope.Content() {
        Rotulo("Proteção pausada")
        // Only the exact reason "sem_cartao" selects the free-trial wording; any other value,
        // empty included, gets the payment text.
        Display(if (motivoBloqueio.value == "sem_cartao") "Ative seu teste grátis" else "Regularize o pagamento", 20)
        Corpo(
            if (ehGuardiao) "O bloqueio da casa e os avisos estão desligados até a assinatura ficar em dia."
            else if (motivoBloqueio.value == "sem_cartao")
                "Sem o cartão cadastrado, o bloqueio e os avisos ao seu cônjuge ficam desligados. São 7 dias grátis; você só paga no 8º dia."
            else "O pagamento não foi confirmado, então o bloqueio e os avisos ao seu cônjuge estão desligados. Assim que passar, tudo volta em poucos minutos.",
            cor = p.ink,
            tamanho = 13,
        )
        // Guardians see only the explanation and get no button.
        if (!ehGuardiao) {
            val texto = if (motivoBloqueio.value == "sem_cartao") "Ativar 7 dias grátis" else "Regularizar pagamento"
            // Remembered per assinatura, so BotaoAccent keeps the same lambda across
            // recompositions until the callback changes.
            val assinar: () -> Unit = remember(assinatura) { { assinatura() } }
            BotaoAccent(texto, onClick = assinar)
        }
    }
}
