package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// [legal] -> lambda 1424 [app.renrevex.MainActivityKt.LegalTela:1424]
internal class LegalTelaCartao2(private val p: Paleta) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Second legal card, on data handling: three fixed paragraphs in the same ink colour and size
     * as the first card. Only p varies.
     */
    override fun invoke(crt: ColumnScope, c: Composer, i: Int) {
        sourceInformation(c, "C1424@72380L237,1425@72634L198,1426@72849L214:MainActivity.kt#rk49us")
        // Skips the whole group when the flags mark nothing changed and the composer permits
        // skipping.
        if ((i and 0x11) == 0x10 && c.skipping) {
            c.skipToGroupEnd()
            return
        }
        // The trace start sits after the skip return, which keeps it paired with the end below.
        if (isTraceInProgress()) {
            traceEventStart(-1381750836, i, -1, "app.renrevex.LegalTela.<anonymous>.<anonymous> (MainActivity.kt:1424)")
        }
        Corpo("Registramos o mínimo necessário: se a proteção está ativa, a categoria do conteúdo bloqueado e o horário. Nunca guardamos o endereço completo dos sites nem mostramos ao guardião qual site foi acessado.", p.ink, 14, null, c, 390, 8)
        Corpo("Os eventos de bloqueio guardam só o horário e a categoria, sem site, link ou histórico de navegação. Mensagens, fotos e conversas do usuário jamais são acessadas.", p.ink, 14, null, c, 390, 8)
        Corpo("Você pode excluir sua conta e seus dados a qualquer momento em Perfil → Excluir minha conta, ou em servico.example/excluir-conta. A política completa está em servico.example/privacidade.", p.ink, 14, null, c, 390, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return
    }
}
