/*
 * Keeps token, gender, theme and DNS id in memory and mirrors them to a private SharedPreferences
 * file. carregar copies the file into the fields, salvar writes fields and file together, and sair
 * clears only token and DNS id. A fresh process must call carregar before reading the fields, as
 * VerificadorWorker does.
 */
package app.renrevex

import android.content.Context

/** Sessão do usuário, guardada nas SharedPreferences. */
object Sessao {
    private const val PREFS = "renrevex_sessao"

    var token: String? = null
        private set
    var genero: String = "ele"
        private set
    var tema: String = "auto"
        private set
    var dnsId: String? = null
        private set

    fun carregar(ctx: Context) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        token = p.getString("token", null)
        genero = p.getString("genero", "ele") ?: "ele"
        tema = p.getString("tema", "auto") ?: "auto"
        dnsId = p.getString("dnsId", null)
    }

    /** Grava o que mudou; os demais valores ficam como estão. */
    fun salvar(ctx: Context, token: String? = this.token, genero: String = this.genero,
               tema: String = this.tema, dnsId: String? = this.dnsId) {
        this.token = token; this.genero = genero; this.tema = tema; this.dnsId = dnsId
        // apply writes in the background, so the fields change at once while the file catches up.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("token", token).putString("genero", genero)
            .putString("tema", tema).putString("dnsId", dnsId).apply()
    }

    /** Sai da conta: esquece token e dnsId; o visual escolhido fica. */
    fun sair(ctx: Context) = salvar(ctx, token = null, dnsId = null)
}
