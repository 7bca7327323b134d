/*
 * Reusable Compose building blocks for the app's screens: text styles, cards, buttons, status
 * pills, form fields, a segmented selector, a goal progress bar, list rows and a timestamp
 * formatter. Each composable reads its colors from LocalPaleta.current when it composes, and its
 * fonts from fonteCorpo or fonteDisplay, so a palette provided higher in the tree restyles all of
 * them. Larger pieces build on smaller ones: Versiculo sits in a Cartao, the row composables use
 * Divisor and Pill, Campo uses Rotulo, and the public colored buttons only pick colors for the
 * private Botao. Variants are chosen with plain strings, and unknown strings fall back to a
 * default look.
 */
package app.renrevex

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Small bold caps label; the text is uppercased with Kotlin's locale-independent uppercase() and
 * drawn in cor, or in the muted palette color when cor is null.
 */
@Composable
fun Rotulo(texto: String, cor: Color? = null) {
    val p = LocalPaleta.current
    Text(
        texto.uppercase(), color = cor ?: p.muted,
        fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = fonteCorpo, letterSpacing = 1.2.sp
    )
}

/**
 * Brand-style title in the display font with slightly tightened letter spacing; the size defaults
 * to 26 sp.
 */
@Composable
fun Marca(texto: String, tamanho: Int = 26) {
    val p = LocalPaleta.current
    Text(texto, color = p.ink, fontSize = tamanho.sp, fontWeight = FontWeight.SemiBold, fontFamily = fonteDisplay, letterSpacing = (-0.3).sp)
}

/**
 * Headline text whose line height scales with its size: the default 25 gives 25 × 1.15 = 28.75 sp.
 */
@Composable
fun Display(texto: String, tamanho: Int = 25, cor: Color? = null) {
    val p = LocalPaleta.current
    Text(texto, color = cor ?: p.ink, fontSize = tamanho.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = fonteDisplay, letterSpacing = (-0.4).sp, lineHeight = (tamanho * 1.15).sp)
}

/**
 * Body text that fills the full width, which gives alinhamento room to take effect; line height is
 * 1.45 × size, so 14 gives 20.3 sp.
 */
@Composable
fun Corpo(texto: String, cor: Color? = null, tamanho: Int = 14, alinhamento: TextAlign? = null) {
    val p = LocalPaleta.current
    Text(texto, color = cor ?: p.muted, fontSize = tamanho.sp, fontFamily = fonteCorpo,
        textAlign = alinhamento, lineHeight = (tamanho * 1.45).sp, modifier = Modifier.fillMaxWidth())
}

/**
 * Rounded card column with 10 dp between children. tipo picks the background: "hero", "warn" and
 * "alert" map to soft tints and anything else to the card color. Only the exact value "normal"
 * gets the 1 dp outline, so an unknown value such as "info" yields a borderless card.
 */
@Composable
fun Cartao(
    modifier: Modifier = Modifier,
    tipo: String = "normal",
    conteudo: @Composable ColumnScope.() -> Unit
) {
    val p = LocalPaleta.current
    val fundo = when (tipo) {
        "hero" -> p.accentSoft
        "warn" -> p.goldSoft
        "alert" -> p.badSoft
        else -> p.card
    }
    val borda = if (tipo == "normal") BorderStroke(1.dp, p.line) else null
    val forma = RoundedCornerShape(16.dp)
    // Order matters here: clip comes before background so the fill has rounded corners, the border
    // is drawn after the fill so it stays visible, and padding comes last so content is inset
    // inside the outline.
    Column(
        modifier = modifier.fillMaxWidth()
            .clip(forma)
            .background(fundo)
            .then(if (borda != null) Modifier.border(borda, forma) else Modifier)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = conteudo
    )
}

/**
 * Shared full-width button with 12 dp corners, used by the four colored variants below. Only the
 * enabled colors are set, so a disabled button takes Material's default disabled colors.
 */
@Composable
private fun Botao(texto: String, fundo: Color, corTexto: Color, habilitado: Boolean, onClick: () -> Unit) {
    val colors = ButtonDefaults.buttonColors(containerColor = fundo, contentColor = corTexto)
    val forma = RoundedCornerShape(12.dp)
    Button(
        onClick = onClick, modifier = Modifier.fillMaxWidth(), enabled = habilitado,
        shape = forma, colors = colors
    ) {
        Text(texto, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = fonteCorpo, modifier = Modifier.padding(vertical = 3.dp))
    }
}

/**
 * Each colored variant only chooses its container and content colors from the palette before
 * delegating to Botao; habilitado defaults to true.
 */
@Composable
fun BotaoPrimario(texto: String, habilitado: Boolean = true, onClick: () -> Unit) {
    val p = LocalPaleta.current
    Botao(texto, p.ink, p.surface, habilitado, onClick)
}

@Composable
fun BotaoAccent(texto: String, habilitado: Boolean = true, onClick: () -> Unit) {
    val p = LocalPaleta.current
    Botao(texto, p.accent, Color.White, habilitado, onClick)
}

@Composable
fun BotaoSuave(texto: String, habilitado: Boolean = true, onClick: () -> Unit) {
    val p = LocalPaleta.current
    Botao(texto, p.accentSoft, p.accent, habilitado, onClick)
}

@Composable
fun BotaoPerigo(texto: String, habilitado: Boolean = true, onClick: () -> Unit) {
    val p = LocalPaleta.current
    Botao(texto, p.bad, Color.White, habilitado, onClick)
}

// Botão discreto: mesma forma dos demais, fundo transparente e borda fina.
@Composable
fun BotaoFantasma(texto: String, habilitado: Boolean = true, onClick: () -> Unit) {
    val p = LocalPaleta.current
    // The disabled container is also forced to transparent, so a disabled ghost button keeps its
    // see-through look instead of getting Material's default disabled fill; the border is the same
    // in both states.
    val colors = ButtonDefaults.buttonColors(
        containerColor = Color.Transparent, contentColor = p.muted,
        disabledContainerColor = Color.Transparent
    )
    val borda = BorderStroke(1.dp, p.line)
    val forma = RoundedCornerShape(12.dp)
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth(), enabled = habilitado,
        shape = forma, colors = colors, border = borda) {
        Text(texto, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = fonteCorpo)
    }
}

/**
 * Fully rounded status tag, since 999 dp corners exceed any pill height. "bad" and "wait" get red
 * and gold tints, and any other tipo falls back to the good color on the soft accent.
 */
@Composable
fun Pill(texto: String, tipo: String) {
    val p = LocalPaleta.current
    val (fundo, corTexto) = when (tipo) {
        "bad" -> p.badSoft to p.bad
        "wait" -> p.goldSoft to p.gold
        else -> p.accentSoft to p.good
    }
    Box(
        modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(fundo).padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(texto, color = corTexto, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = fonteCorpo)
    }
}

/**
 * Labelled single-line text field whose state stays with the caller: valor is shown as given, so
 * the caller must store the text passed to aoMudar and pass it back in, or the field will not
 * change.
 */
@Composable
fun Campo(
    valor: String,
    aoMudar: (String) -> Unit,
    rotulo: String,
    placeholder: String = "",
    senha: Boolean = false,
    numerico: Boolean = false
) {
    val p = LocalPaleta.current
    Column(verticalArrangement = Arrangement.spacedBy(5.dp), modifier = Modifier.fillMaxWidth()) {
        Rotulo(rotulo)
        // senha masks the text with PasswordVisualTransformation. The keyboard choice checks
        // numerico first, so setting numerico and senha together gives a number keyboard with
        // masked digits.
        OutlinedTextField(
            value = valor,
            onValueChange = aoMudar,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { Text(placeholder, color = p.muted, fontFamily = fonteCorpo) },
            visualTransformation = if (senha) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(
                keyboardType = if (numerico) KeyboardType.Number else if (senha) KeyboardType.Password else KeyboardType.Text
            ),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = p.ink, unfocusedTextColor = p.ink,
                focusedContainerColor = p.surface, unfocusedContainerColor = p.surface,
                focusedBorderColor = p.accent, unfocusedBorderColor = p.line,
                cursorColor = p.accent
            )
        )
    }
}

/**
 * Segmented choice in which each pair is (value, shown text). Every option gets an equal share of
 * the width through weight, and the option whose value equals selecionado is highlighted. If no
 * value matches, nothing is highlighted, and duplicate values are highlighted together. A tap
 * reports the value, not the text.
 */
@Composable
fun Seg(opcoes: List<Pair<String, String>>, selecionado: String, aoSelecionar: (String) -> Unit) {
    val p = LocalPaleta.current
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
        opcoes.forEach { (valor, txt) ->
            val ativo = valor == selecionado
            val fundo = if (ativo) p.accentSoft else p.surface
            val texto = if (ativo) p.accent else p.muted
            val colors = ButtonDefaults.buttonColors(containerColor = fundo, contentColor = texto)
            val borda = BorderStroke(1.dp, if (ativo) p.accent else p.line)
            Button(
                onClick = { aoSelecionar(valor) }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp),
                colors = colors, border = borda
            ) {
                Text(txt, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = fonteCorpo)
            }
        }
    }
}

/**
 * Card that shows the text inside curly quotation marks, with its reference uppercased in gold
 * below it, under the fixed label "Palavra de hoje".
 */
@Composable
fun Versiculo(texto: String, ref: String) {
    val p = LocalPaleta.current
    Cartao {
        Rotulo("Palavra de hoje")
        Text("“$texto”", color = p.ink, fontSize = 19.sp, fontWeight = FontWeight.Normal, fontFamily = fonteDisplay, lineHeight = 27.sp)
        Text(ref.uppercase(), color = p.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = fonteCorpo, letterSpacing = 0.6.sp)
    }
}

/**
 * Goal progress bar with milestone ticks, plus a row of milestone labels; each label turns bold
 * accent once atual reaches its milestone.
 */
@Composable
fun BarraMeta(atual: Int, meta: Int, marcos: List<Int>) {
    val p = LocalPaleta.current
    // The fill fraction is clamped to 0..1: atual 30 of meta 100 gives 0.3, while 150 of 100 draws
    // a full bar.
    val pct = (atual.toFloat() / meta).coerceIn(0f, 1f)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.fillMaxWidth()) {
        // BoxWithConstraints exposes the available width so ticks can be placed in dp; the track,
        // the fill and the ticks are stacked at the top-left of the same box.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val largura = maxWidth
            Box(Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(999.dp)).background(p.track))
            Box(Modifier.fillMaxWidth(pct).height(10.dp).clip(RoundedCornerShape(999.dp)).background(p.accent))
            marcos.forEach { m ->
                val off = largura * ((m.toFloat() / meta).coerceIn(0f, 1f))
                Box(
                    Modifier.offset(x = off - 1.dp).width(2.dp).height(12.dp)
                        .background(p.card)
                )
            }
        }
        // Labels are laid out in list order from the start, with a 10 dp spacer after each.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
            marcos.forEach { m ->
                val atingido = atual >= m
                Text(
                    m.toString(), color = if (atingido) p.accent else p.muted,
                    fontSize = 10.sp, fontWeight = if (atingido) FontWeight.Bold else FontWeight.Normal, fontFamily = fonteCorpo
                )
                Spacer(Modifier.width(10.dp))
            }
        }
    }
}

/**
 * A 1 dp full-width rule in the line color, drawn above list rows.
 */
@Composable
fun Divisor() {
    val p = LocalPaleta.current
    Box(Modifier.fillMaxWidth().height(1.dp).background(p.line))
}

/**
 * Row of stat tiles, each built from a (number, label) pair. Tiles share the width equally, so any
 * number of items fits, and three items each take a third.
 */
@Composable
fun StatTrio(itens: List<Pair<String, String>>) {
    val p = LocalPaleta.current
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
        itens.forEach { (num, rot) ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(p.card)
                    .border(BorderStroke(1.dp, p.line), RoundedCornerShape(12.dp))
                    .padding(12.dp)
            ) {
                Text(num, color = p.ink, fontSize = 22.sp, fontWeight = FontWeight.Medium, fontFamily = fonteDisplay)
                Text(rot, color = p.muted, fontSize = 11.sp, fontFamily = fonteCorpo)
            }
        }
    }
}

/**
 * List row with a name, an optional subtitle and a status Pill on the right; statusTipo goes
 * straight to Pill. Unless semDivisor is true, a Divisor is emitted just before the row in the
 * caller's layout.
 */
@Composable
fun LinhaAparelho(nome: String, sub: String, statusTexto: String, statusTipo: String, semDivisor: Boolean) {
    val p = LocalPaleta.current
    if (!semDivisor) Divisor()
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take the remaining space, which keeps the pill at the
        // right edge even with long names.
        Column(modifier = Modifier.weight(1f)) {
            Text(nome, color = p.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = fonteCorpo)
            if (sub.isNotEmpty()) Text(sub, color = p.muted, fontSize = 12.sp, fontFamily = fonteCorpo)
        }
        Spacer(Modifier.width(8.dp))
        Pill(statusTexto, statusTipo)
    }
}

/**
 * Timeline row in which a fixed 66 dp time column keeps event texts aligned across rows. The tag
 * is drawn in the caller's color above the body, and the divider rule is the same as in
 * LinhaAparelho.
 */
@Composable
fun LinhaEvento(quando: String, tag: String, cor: Color, corpo: String, semDivisor: Boolean) {
    val p = LocalPaleta.current
    if (!semDivisor) Divisor()
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
    ) {
        Text(quando, color = p.muted, fontSize = 12.sp, fontFamily = fonteCorpo, modifier = Modifier.width(66.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(tag, color = cor, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = fonteCorpo)
            Text(corpo, color = p.ink, fontSize = 14.sp, fontFamily = fonteCorpo)
        }
    }
}

/**
 * Emits a 24 sp headline and body text in the ink color as two siblings with no container, so
 * their spacing comes from the caller's layout.
 */
@Composable
fun Hero(titulo: String, texto: String) {
    val p = LocalPaleta.current
    Display(titulo, 24)
    Corpo(texto, p.ink)
}

/** Linha tocável de menu: título, subtítulo opcional e uma seta. */
@Composable
fun ItemLinha(titulo: String, sub: String = "", onClick: () -> Unit) {
    val p = LocalPaleta.current
    // clip comes before clickable so the touch ripple has rounded corners, and padding comes after
    // it so the padded area also responds to taps.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(titulo, color = p.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = fonteCorpo)
            if (sub.isNotEmpty()) Text(sub, color = p.muted, fontSize = 12.sp, fontFamily = fonteCorpo)
        }
        Text("›", color = p.muted, fontSize = 22.sp, fontFamily = fonteCorpo)
    }
}

/** Mensagem de erro; vazia, não ocupa espaço. */
@Composable
fun Erro(texto: String) {
    if (texto.isNotEmpty()) Text(texto, color = LocalPaleta.current.bad, fontSize = 14.sp, fontFamily = fonteCorpo)
}

/** Data ISO-8601 do servidor como "dd/MM HH:mm" no fuso do aparelho; o que não for data volta como veio. */
fun formatarData(ts: String): String = runCatching {
    // withZone is needed because an Instant has no day or hour fields of its own. Instant.parse
    // accepts only a full instant with a zone designator, so a date-only string fails to parse,
    // and any exception makes runCatching return ts unchanged.
    DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse(ts))
}.getOrDefault(ts)
