/*
 * Composable block that explains, inside a card column, how paying through Google Play works.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class PagamentoLojaGooglePlay(private val paleta: Paleta) {
   @Composable operator fun invoke(cartao: ColumnScope) {
      Rotulo("Pagamento pela Google Play")
      // The body text uses the palette's ink color at size 13.
      Corpo(
         "Você confirma com a forma de pagamento da sua conta Google (cartão, Pix ou saldo). " +
         "A renovação é automática todo mês.",
         cor = paleta.ink, tamanho = 13,
      )
   }
}
