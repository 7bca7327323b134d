/*
 * Picks one of four palettes from gender and theme and publishes it twice: through LocalPaleta for
 * the app's own components, and as a Material 3 colour scheme built from its accent, ground and
 * surface. The women's palettes copy the men's and override only a few colours, so every other
 * colour is shared.
 */
package app.renrevex

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

// ───────────────────────────── Tema

/** Fontes do sistema: corpo sem serifa, títulos com serifa. */
val fonteCorpo = FontFamily.SansSerif
val fonteDisplay = FontFamily.Serif

private val eleClaro = Paleta(
    ground = Color(0xFFF4F3EF), surface = Color(0xFFFFFFFF), card = Color(0xFFFFFFFF), line = Color(0xFFE2E0D8),
    ink = Color(0xFF1F2421), muted = Color(0xFF6B716C), accent = Color(0xFF7A9A82), accentSoft = Color(0xFFE3ECE5),
    gold = Color(0xFFA5802F), goldSoft = Color(0xFFF5ECD6), bad = Color(0xFFB3473E), badSoft = Color(0xFFF6E1DE),
    good = Color(0xFF4E7A5A), track = Color(0xFFE2E0D8), frame = Color(0xFFD0CEC6), onAccent = Color.White,
)
private val eleEscuro = Paleta(
    ground = Color(0xFF141715), surface = Color(0xFF1C201D), card = Color(0xFF222724), line = Color(0xFF343B36),
    ink = Color(0xFFEDEFEC), muted = Color(0xFFA3ABA5), accent = Color(0xFF8FB198), accentSoft = Color(0xFF2A3A2F),
    gold = Color(0xFFD8B263), goldSoft = Color(0xFF3A3222), bad = Color(0xFFE07A70), badSoft = Color(0xFF3E2522),
    good = Color(0xFF8FC49D), track = Color(0xFF343B36), frame = Color(0xFF4A524C), onAccent = Color.White,
)
private val elaClaro = eleClaro.copy(
    ground = Color(0xFFF7F1F0), line = Color(0xFFE8DCDA), accent = Color(0xFFB0707E), accentSoft = Color(0xFFF3E2E5),
    track = Color(0xFFE8DCDA),
)
private val elaEscuro = eleEscuro.copy(
    accent = Color(0xFFD495A2), accentSoft = Color(0xFF3E2A2F),
)

/**
 * The default is the light men's palette, so a component read outside RenrevexTheme still gets
 * colours; because the local is static, providing a different palette recomposes the whole subtree
 * it wraps.
 */
val LocalPaleta = staticCompositionLocalOf { eleClaro }

/** Paleta conforme o gênero ("ela" ou, senão, "ele") e o tema ("claro", "escuro" ou "auto", que segue o sistema). */
@Composable
fun RenrevexTheme(genero: String, tema: String, conteudo: @Composable () -> Unit) {
    // Any theme other than "claro" or "escuro", including the stored default "auto", follows the
    // system dark setting.
    val escuro = when (tema) {
        "claro" -> false
        "escuro" -> true
        else -> isSystemInDarkTheme()
    }
    // Any gender other than "ela" gets the men's palettes; for example, genero "ela" with tema
    // "escuro" gives elaEscuro.
    val p = if (genero == "ela") { if (escuro) elaEscuro else elaClaro } else { if (escuro) eleEscuro else eleClaro }
    val cores = if (escuro) darkColorScheme(primary = p.accent, background = p.ground, surface = p.surface)
        else lightColorScheme(primary = p.accent, background = p.ground, surface = p.surface)
    CompositionLocalProvider(LocalPaleta provides p) {
        MaterialTheme(colorScheme = cores, content = conteudo)
    }
}
