/*
 * Shows three tappable rows for support, terms and privacy, each calling the matching navigation
 * lambda from the caller, inside a ColumnScope.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class PerfilLinksContent(
    private val irSuporte: () -> Unit,
    private val irTermos: () -> Unit,
    private val irPrivacidade: () -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        ItemLinha("Suporte", "Fale com a gente por e-mail") { irSuporte() }
        ItemLinha("Termos de uso") { irTermos() }
        ItemLinha("Política de privacidade") { irPrivacidade() }
    }
}
