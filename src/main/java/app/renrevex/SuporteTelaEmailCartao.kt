/*
 * Shows the support e-mail card, with one button that copies the address to the clipboard and
 * another that opens a mail app addressed to it.
 */
package app.renrevex

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.SuporteTelaEmailCartao(p: Paleta, email: String, ctx: Context, copiado: MutableState<Boolean>) {
    Rotulo("E-mail de suporte")
    Corpo("Escreva pra gente — resposta em até 24h úteis. Para resetar a senha de proteção, o suporte confirma com seu guardião antes.", p.ink, 13)
    Text(email, color = p.accent, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = fonteCorpo)
    // Once copiado is set, the label switches to the copied text, and nothing here sets it back.
    BotaoSuave(if (copiado.value) "Copiado ✓" else "Copiar e-mail") {
        ctx.getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("Suporte Aliança", email))
        copiado.value = true
    }
    BotaoFantasma("Abrir meu app de e-mail") {
        // runCatching swallows any failure, such as when no app handles mailto, so the tap does
        // nothing.
        runCatching { ctx.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))) }
    }
}
