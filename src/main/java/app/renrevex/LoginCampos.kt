/*
 * Renders the login form's e-mail and password inputs, each bound two-way to a
 * MutableState<String> that the caller owns and later reads.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LoginCampos(private val emailState: MutableState<String>, private val senhaState: MutableState<String>) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        // Each edit writes back into the state, so recomposition shows the new value.
        Campo(emailState.value, { valor: String -> emailState.value = valor }, "E-mail", "voce@email.com")
        // Of the two fields, only this one is a password field.
        Campo(senhaState.value, { valor: String -> senhaState.value = valor }, "Senha", "••••••••", true)
    }
}
