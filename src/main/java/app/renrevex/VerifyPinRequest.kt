/*
 * Sends the PIN text read from pinDesliga at call time, together with token t, to
 * Api.verificarPin.
 */
package app.renrevex

import androidx.compose.runtime.MutableState

internal class VerifyPinRequest(private val t: String, private val pinDesliga: MutableState<String>) {
    suspend operator fun invoke(): Api.Resultado = Api.verificarPin(pinDesliga.value, t)
}
