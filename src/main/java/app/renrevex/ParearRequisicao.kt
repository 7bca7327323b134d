/*
 * Builds the pairing Api call from the current field values, trimming the code and e-mail but
 * passing the password unchanged.
 */
package app.renrevex

import androidx.compose.runtime.MutableState

internal class ParearRequisicao(
   private val codigo: MutableState<String>,
   private val email: MutableState<String>,
   private val senha: MutableState<String>,
) {
   operator fun invoke(): Api.Resultado =
      Api.parear(codigo.value.trim(), email.value.trim(), senha.value)
}
