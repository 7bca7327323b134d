/*
 * Renders the card that turns the device-admin uninstall protection on or off, switching on
 * adminAtivo. When it is inactive, a button sends the system request to add adminCn as device
 * admin through adminLauncher. When it is active, removal is a two-step form toggled by
 * mostrarRemover that collects a four-digit PIN in pinAdmin and then launches perfilRemoverAdmin
 * with the shared states.
 */
package app.renrevex

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun PerfilProtecaoAdmin(
    paleta: Paleta,
    scope: CoroutineScope,
    dpm: DevicePolicyManager,
    adminCn: ComponentName,
    adminLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    adminAtivo: MutableState<Boolean>,
    mostrarRemover: MutableState<Boolean>,
    pinAdmin: MutableState<String>,
    erro: MutableState<String>,
) = Cartao {
    Rotulo("Proteção contra desinstalação")
    if (adminAtivo.value) {
        Corpo("Ativa. Para desinstalar o Aliança, é preciso primeiro remover esta proteção — e aqui isso pede o PIN do cônjuge.", paleta.ink, 13)
        if (!mostrarRemover.value) {
            // Opening the removal form also clears any PIN left from an earlier attempt.
            BotaoFantasma("Remover proteção", onClick = { mostrarRemover.value = true; pinAdmin.value = "" })
        } else {
            // Input keeps only digits and truncates to four, so pasting "12a345" stores "1234".
            Campo(pinAdmin.value,
                { pinAdmin.value = it.filter { c -> c.isDigit() }.take(4) },
                "PIN do cônjuge", "••••", senha = true)
            // Confirm unlocks only at exactly four digits; the PIN itself is handed to
            // perfilRemoverAdmin.
            val okPin = pinAdmin.value.length == 4
            BotaoPerigo("Confirmar e remover", habilitado = okPin) {
                // Clearing erro first removes a stale message before perfilRemoverAdmin reports a
                // new result.
                erro.value = ""
                scope.launch { perfilRemoverAdmin(pinAdmin, dpm, adminCn, adminAtivo, mostrarRemover, erro) }
            }
            // Cancel only hides the form; the typed PIN stays in pinAdmin until the form is
            // reopened.
            BotaoFantasma("Cancelar", onClick = { mostrarRemover.value = false })
        }
    } else {
        Corpo("Opcional, mas recomendado: dificulta tirar a proteção num momento de fraqueza. Desinstalar o app passa a exigir remover esta proteção pelas configurações.", paleta.ink, 13)
        // runCatching swallows any exception from launching the request, so a failed launch
        // changes no state and shows no message.
        BotaoSuave("Ativar proteção contra desinstalação", onClick = {
            val pedido = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminCn)
                .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    "Com isso ativo, desinstalar o Aliança exige remover esta proteção antes — um passo a mais contra decisões de impulso.")
            runCatching { adminLauncher.launch(pedido) }
        })
    }
}
