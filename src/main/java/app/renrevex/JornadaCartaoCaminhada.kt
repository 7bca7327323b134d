/*
 * Lays out one card's content in the caller's column: a label, the day count in accent type beside
 * a caption, a BarraMeta bar and a closing line. Every value comes from the constructor, so the
 * caller works out meta, prox and faltam, and this code only picks the message.
 */
package app.renrevex

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Conteúdo do cartão "Sua caminhada" da tela Jornada.
class JornadaCartaoCaminhada(private val dias: Int, private val meta: Int, private val prox: Int, private val faltam: Int, private val p: Paleta) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        Rotulo("Sua caminhada")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
            Display(dias.toString(), 44, p.accent)
            Spacer(Modifier.size(8.dp))
            Text("dias firmes", color = p.muted, fontFamily = fonteCorpo, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
        }
        // The marker list is fixed here rather than taken from the constructor.
        BarraMeta(dias, meta, listOf(7, 21, 66, 90))
        // Any prox above zero shows the countdown, e.g. prox 21 and faltam 5 give "Faltam 5 dias
        // para o próximo marco (21)"; zero or less shows the finished message.
        if (prox > 0) Corpo("Faltam $faltam dias para o próximo marco ($prox). Um dia de cada vez.", tamanho = 13)
        else Corpo("Você passou de todos os marcos. Que caminhada.", cor = p.accent, tamanho = 13)
    }
}
