package app.renrevex

import androidx.compose.ui.graphics.Color

// ───────────────────────────── Paleta

data class Paleta(
    val ground: Color,
    val surface: Color,
    val card: Color,
    val line: Color,
    val ink: Color,
    val muted: Color,
    val accent: Color,
    val accentSoft: Color,
    val gold: Color,
    val goldSoft: Color,
    val bad: Color,
    val badSoft: Color,
    val good: Color,
    val track: Color,
    val frame: Color,
    val onAccent: Color,
)
