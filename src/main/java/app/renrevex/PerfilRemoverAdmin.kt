/*
 * Checks the guardian PIN with the server on the IO dispatcher. Only on confirmation does it
 * remove device-admin rights and hide the removal prompt; otherwise it sets an error message.
 */
package app.renrevex

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Remove o administrador do dispositivo depois que o servidor confirma
// o PIN do guardião.
suspend fun perfilRemoverAdmin(
    pinAdmin: MutableState<String>,
    dpm: DevicePolicyManager,
    adminCn: ComponentName,
    adminAtivo: MutableState<Boolean>,
    mostrarRemoverAdmin: MutableState<Boolean>,
    erro: MutableState<String>
) {
    // With no session token, it returns without setting any message.
    val tok = Sessao.token ?: return
    val r = withContext(Dispatchers.IO) {
        Api.verificarPin(pinAdmin.value, tok)
    }
    if (r.ok && r.corpo.optBoolean("ok")) {
        // Any exception is swallowed, so the flags below change even if the removal throws.
        runCatching { dpm.removeActiveAdmin(adminCn) }
        adminAtivo.value = false
        mostrarRemoverAdmin.value = false
    } else {
        erro.value = "Senha do guardião incorreta."
    }
}
