/*
 * Draws the privacy card as three fixed paragraphs through Corpo, each in the palette's ink at
 * size 14, inside the column the caller opens.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class LegalTelaPrivacidade(private val p: Paleta) {
    /**
     * Second legal card, on data handling: three fixed paragraphs in the same ink colour and size
     * as the first card. Only p varies.
     */
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        // PerfilTest waits for the opening words of this paragraph as a substring, so rewording
        // its start breaks the legal-screen test.
        Corpo("Registramos o mínimo necessário: se a proteção está ativa, a categoria do conteúdo bloqueado e o horário. Nunca guardamos o endereço completo dos sites nem mostramos ao guardião qual site foi acessado.", p.ink, 14)
        Corpo("Os eventos de bloqueio guardam só o horário e a categoria, sem site, link ou histórico de navegação. Mensagens, fotos e conversas do usuário jamais são acessadas.", p.ink, 14)
        Corpo("Você pode excluir sua conta e seus dados a qualquer momento em Perfil → Excluir minha conta, ou em servico.example/excluir-conta. A política completa está em servico.example/privacidade.", p.ink, 14)
    }
}
