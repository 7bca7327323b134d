/*
 * Draws the profile card header: a round avatar with the chosen bitmap or the name's first letter,
 * beside the name and optional email, then a button that opens the image picker. The host supplies
 * the launcher, palette, bitmap and name/email states. Because the state values are read during
 * composition, changing them recomposes the card. invoke extends ColumnScope, so it runs inside a
 * Column that stacks the row above the button.
 */
package app.renrevex

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PerfilCardContent(
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
    private val paleta: Paleta,
    private val bitmap: Bitmap?,
    private val nome: MutableState<String>,
    private val emailU: MutableState<String>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The 64dp circle is tinted with accentSoft, so it shows behind the initial or behind
            // any transparent parts of the image.
            Box(
                Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(paleta.accentSoft),
                contentAlignment = Alignment.Center
            ) {
                // With no bitmap, the avatar falls back to one letter. An empty name gives take(1)
                // == "", so only the tinted circle shows.
                if (bitmap != null) {
                    // Crop scales the image to fill the 64dp square before clipping, so it is not
                    // stretched.
                    Image(
                        bitmap.asImageBitmap(), null,
                        Modifier
                            .size(64.dp)
                            .clip(CircleShape), contentScale = ContentScale.Crop
                    )
                } else {
                    Text(
                        nome.value.take(1).uppercase(),
                        color = paleta.accent,
                        fontSize = 24.sp,
                        fontFamily = fonteDisplay
                    )
                }
            }

            // weight(1f) gives the text column the width left after the avatar and the 14dp gap.
            Column(verticalArrangement = Arrangement.Top, modifier = Modifier.weight(1f)) {
                // A blank name shows "Você" instead.
                Text(
                    nome.value.ifBlank { "Você" },
                    color = paleta.ink, fontSize = 18.sp, fontWeight = FontWeight.Medium,
                    fontFamily = fonteDisplay,
                )
                // The email line is skipped when it is blank, so no empty row is left.
                if (emailU.value.isNotBlank()) Text(
                    emailU.value,
                    color = paleta.muted,
                    fontSize = 13.sp,
                    fontFamily = fonteCorpo
                )
            }
        }

        // Asks the picker for any image MIME type; the chosen Uri goes to the launcher's own
        // callback.
        BotaoFantasma("Trocar foto de perfil") { picker.launch("image/*") }
    }
}
