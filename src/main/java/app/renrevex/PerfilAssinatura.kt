/*
 * Shows the subscription section as one row with a status sentence and a Pill, both derived from
 * the same estadoAssinatura string. Reading each MutableState's value during composition means the
 * row recomposes when the state or the plan label changes.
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

/** Seção Assinatura: texto de status + pill (Ativa/Pendente/Inativa). */
internal class PerfilAssinatura(
    private val p: Paleta,
    private val estadoAssinatura: MutableState<String>,
    private val planoRot: MutableState<String>
) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        Rotulo("Assinatura")
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any state not listed, including an empty string, falls through to a dash.
            val textoStatus = when (estadoAssinatura.value) {
                "ativa" -> {
                    // With planoRot "anual" this reads "Plano anual · ativa"; a blank label falls
                    // back to the monthly wording.
                    val rot = planoRot.value
                    if (rot.isBlank()) "Plano mensal · ativa" else "Plano " + rot + " · ativa"
                }
                "pendente" -> "Aguardando pagamento"
                "vencida" -> "Pagamento em atraso"
                "cancelada" -> "Cancelada"
                else -> "—"
            }
            Text(
                text = textoStatus,
                color = p.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = fonteCorpo
            )
            // The pill groups states more coarsely: vencida and cancelada both read Inativa, and
            // pendente or any unknown value reads Pendente.
            val etiqueta = when (estadoAssinatura.value) {
                "ativa" -> "Ativa"
                "vencida", "cancelada" -> "Inativa"
                else -> "Pendente"
            }
            // Only "ativa" gets the "ok" style; every other state, Inativa included, uses "wait".
            Pill(etiqueta, if (estadoAssinatura.value == "ativa") "ok" else "wait")
        }
    }
}
