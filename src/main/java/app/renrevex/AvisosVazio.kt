/*
 * Empty state for the notices list: a label followed by one line of body text.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.AvisosVazio(p: Paleta) {
    Rotulo("Tudo em paz")
    Corpo("Nenhum aviso por aqui agora.", cor = p.ink)
}
