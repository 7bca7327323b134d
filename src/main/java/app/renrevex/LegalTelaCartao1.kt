package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// [legal] -> lambda 1418 [app.renrevex.MainActivityKt.LegalTela:1418]
internal class LegalTelaCartao1(private val p: Paleta) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * First legal card: three fixed paragraphs in the palette's ink at size 14. Only p can change
     * what is drawn, so the order of the paragraphs is the whole layout.
     */
    override fun invoke(crt: ColumnScope, c: Composer, i: Int) {
        sourceInformation(c, "C1418@71638L262,1419@71917L226,1420@72160L151:MainActivity.kt#rk49us")
        // The group is skipped only when the flags mark nothing changed and the composer allows
        // skipping.
        if ((i and 0x11) == 0x10 && c.skipping) {
            c.skipToGroupEnd()
            return
        }
        // The trace start comes after the early return, so a skipped pass never emits an unmatched
        // trace end.
        if (isTraceInProgress()) {
            traceEventStart(-1372046653, i, -1, "app.renrevex.LegalTela.<anonymous>.<anonymous> (MainActivity.kt:1418)")
        }
        Corpo("O Aliança é um serviço de filtragem de conteúdo por DNS para a família, ativado com consentimento de cada adulto usuário. Cada cônjuge atua como guardião do outro e guarda a senha que libera a proteção do aparelho do parceiro.", p.ink, 14, null, c, 390, 8)
        Corpo("A assinatura é recorrente e pode ser cancelada a qualquer momento, respeitado o período de carência e o aviso ao guardião. O direito de arrependimento de 7 dias (art. 49 do CDC) é garantido.", p.ink, 14, null, c, 390, 8)
        Corpo("O serviço não impede de forma absoluta a remoção da proteção; seu propósito é tornar a remoção visível ao guardião.", p.ink, 14, null, c, 390, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return
    }
}
