/*
 * Shows a guardian invitation card whose button sets mostrarConvite to true; resetting it to false
 * is left to the state's owner.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.ConvidarGuardiaoCartao(mostrarConvite: MutableState<Boolean>) {
    Rotulo("Seu guardião")
    Corpo("Convide seu cônjuge para caminhar com você — ele recebe os avisos e guarda a senha de proteção.")
    BotaoSuave("Convidar meu cônjuge") { mostrarConvite.value = true }
}
