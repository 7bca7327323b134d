/*
 * Draws the terms-of-use card as three fixed paragraphs through Corpo, each in the palette's ink
 * at size 14, in the order shown.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class LegalTelaTermos(private val p: Paleta) {
    /**
     * First legal card: three fixed paragraphs in the palette's ink at size 14. Only p can change
     * what is drawn, so the order of the paragraphs is the whole layout.
     */
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        Corpo("O Aliança é um serviço de filtragem de conteúdo por DNS para a família, ativado com consentimento de cada adulto usuário. Cada cônjuge atua como guardião do outro e guarda a senha que libera a proteção do aparelho do parceiro.", p.ink, 14)
        Corpo("A assinatura é recorrente e pode ser cancelada a qualquer momento, respeitado o período de carência e o aviso ao guardião. O direito de arrependimento de 7 dias (art. 49 do CDC) é garantido.", p.ink, 14)
        // PerfilTest waits for the start of this sentence as a substring, so changing its opening
        // words breaks that test.
        Corpo("O serviço não impede de forma absoluta a remoção da proteção; seu propósito é tornar a remoção visível ao guardião.", p.ink, 14)
    }
}
