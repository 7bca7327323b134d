package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** A oferta. Se tem teste, mostra a promessa (grátis) e o valor que vem depois;
 *  se não tem, mostra a assinatura direta. */
internal class PagamentoLojaPlano(private val oferta: CobrancaGoogle.Oferta, private val paleta: Paleta) {
   @Composable operator fun invoke(cartao: ColumnScope) {
      Rotulo(if (oferta.temTeste) "7 dias grátis" else "Assinatura mensal")
      // All three texts branch on oferta.temTeste, so the label, price and body always agree with
      // each other.
      Display(
         if (oferta.temTeste) "Depois, ${oferta.preco} / mês" else "${oferta.preco} / mês",
         tamanho = 26,
         cor = paleta.accent,
      )
      // The first charge on the 8th day follows from the 7 free days in the label; change both
      // together.
      Corpo(
         if (oferta.temTeste)
            "Proteção para a casa toda, em até 5 aparelhos. Use 7 dias sem pagar nada; " +
            "a 1ª cobrança só acontece no 8º dia. Cancele antes, na Play Store, e não paga nada."
         else
            "Proteção para a casa toda, em até 5 aparelhos. Cancele quando quiser, na Play Store.",
      )
   }
}
