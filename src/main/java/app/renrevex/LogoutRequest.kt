/*
 * Logs out through Api, passing the current PIN state value and the token.
 */
package app.renrevex

import androidx.compose.runtime.MutableState

private suspend fun logoutRequest(
    token: String,
    pinLogout: MutableState<String>
): Api.Resultado = Api.logout(pinLogout.value, token)
