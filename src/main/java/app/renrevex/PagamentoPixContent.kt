/*
 * Shows a Pix charge: a QR image decoded from a Base64 string, a button that copies the copy-paste
 * code to the clipboard, and a closing line that depends on whether the method is Pix Automático.
 * The image is skipped while the QR string is empty.
 */
package app.renrevex

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.PagamentoPixContent(
    ctx: android.content.Context,
    qrBase64: MutableState<String>,
    copiaCola: MutableState<String>,
    metodo: MutableState<String>
) {
    Rotulo("Escaneie o QR no seu banco")
    if (qrBase64.value.isNotEmpty()) {
        // QR inválido ou ilegível: simplesmente não mostra a imagem
        runCatching {
            val bytes =
                android.util.Base64.decode(qrBase64.value, android.util.Base64.DEFAULT)
            // The !! turns a null bitmap into an exception, so runCatching drops unreadable image
            // bytes the same way as a Base64 decoding error.
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)!!
            Image(
                bmp.asImageBitmap(),
                contentDescription = "QR Pix",
                modifier = Modifier.size(220.dp)
            )
        }
    }
    // Keyed only on ctx; the handler reads copiaCola when clicked, so it copies the latest code.
    val onCopiar = remember(ctx) {
            {
                val cm = ctx.getSystemService(
                    android.content.ClipboardManager::class.java
                )
                cm.setPrimaryClip(
                    android.content.ClipData.newPlainText(
                        "Pix Aliança",
                        copiaCola.value
                    )
                )
            }
        }
    BotaoSuave("Copiar código Pix", onClick = onCopiar)
    Corpo(if (metodo.value == "pixauto") "Ao autorizar, a cobrança passa a acontecer sozinha todo mês." else "Depois de pagar, a proteção é liberada.", tamanho = 12)
}
