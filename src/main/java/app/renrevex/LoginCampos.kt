package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// [login] -> lambda 285 [app.renrevex.MainActivityKt.Login:285]
internal class LoginCampos(private val emailState: MutableState<String>, private val senhaState: MutableState<String>) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The email and password fields each write straight into the state passed in by the caller.
     */
    override fun invoke(crt: ColumnScope, c: Composer, i: Int) {
        sourceInformation(c, "C285@13388L14,285@13375L56,286@13457L14,286@13444L63:MainActivity.kt#rk49us")
        if ((i and 0x11) == 0x10 && c.skipping) {
            c.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-799205280, i, -1, "app.renrevex.Login.<anonymous>.<anonymous> (MainActivity.kt:285)")
        }
        val s = emailState.value
        // The email handler is created on the first composition and reused on later passes,
        // because there is no changed() check. Campo therefore gets the same instance each time.
        c.startReplaceGroup(747646019)
        sourceInformation(c, "CC(remember):MainActivity.kt#9igjgp")
        var lembradoEmail = c.rememberedValue()
        if (lembradoEmail === Composer.Empty) {
            lembradoEmail = { valor: String ->
                emailState.value = valor
            }
            c.updateRememberedValue(lembradoEmail)
        }
        @Suppress("UNCHECKED_CAST")
        val aoMudarEmail = lembradoEmail as (String) -> Unit
        c.endReplaceGroup()
        Campo(s, aoMudarEmail, "E-mail", "voce@email.com", false, false, c, 3504, 0x30)
        val s2 = senhaState.value
        // A separate group key keeps the password handler's remembered slot apart from the email
        // handler's.
        c.startReplaceGroup(747648227)
        sourceInformation(c, "CC(remember):MainActivity.kt#9igjgp")
        var lembradoSenha = c.rememberedValue()
        if (lembradoSenha === Composer.Empty) {
            lembradoSenha = { valor: String ->
                senhaState.value = valor
            }
            c.updateRememberedValue(lembradoSenha)
        }
        @Suppress("UNCHECKED_CAST")
        val aoMudarSenha = lembradoSenha as (String) -> Unit
        c.endReplaceGroup()
        // Of the two fields, only this call passes true as the fifth argument.
        Campo(s2, aoMudarSenha, "Senha", "••••••••", true, false, c, 28080, 0x20)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return
    }
}
