package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Cartão "Senha de proteção": explica por que o PIN não é trocado sozinho
@Composable
fun ColumnScope.SuporteTelaSenhaCartao(p: Paleta) {
    // Text only: no button or state, so the card cannot start a PIN reset.
    Rotulo("Senha de proteção")
    Corpo("Você não troca o PIN sozinho de propósito: se pudesse, bastaria trocá-lo para burlar a proteção num momento de fraqueza. Por isso o reset passa pelo suporte, que confirma com seu guardião.", p.ink, 13)
}
