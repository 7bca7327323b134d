/*
 * Draws the three pairing inputs (code, e-mail and password), each bound to a MutableState that
 * the caller supplies and can read when submitting.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ParearCampos(
   private val codigo: MutableState<String>,
   private val email: MutableState<String>,
   private val senha: MutableState<String>,
) {
   @Composable operator fun invoke(cartao: ColumnScope) {
      // Each onChange lambda writes the new text back into its state, which is what the field
      // shows on the next recomposition.
      Campo(codigo.value, { codigo.value = it },
         "Código (6 dígitos)", "000000", numerico = true)
      Campo(email.value, { email.value = it },
         "Seu e-mail", "voce@email.com")
      Campo(senha.value, { senha.value = it },
         "Crie uma senha", "mínimo 6", senha = true)
   }
}
