package app.renrevex

import android.app.Activity
import android.content.Context

/**
 * Compra pelo Google Play. Nesta versão a compra fica indisponível.
 */
object CobrancaGoogle {
    /**
     * False, matching comprar, which always fails here.
     */
    const val LOJA = false

    fun comprar(activity: Activity, contaId: String, aoTerminar: (ok: Boolean, mensagem: String?) -> Unit) {
        // The callback runs right away, before comprar returns, and ok is always false.
        aoTerminar(false, "Indisponível nesta versão.")
    }

    /** Oferta desta conta no Google Play: preço do mês e se ainda tem direito ao teste grátis. */
    data class Oferta(val preco: String, val temTeste: Boolean)

    /**
     * Consulta a oferta que este usuário vê no Play. Nesta versão devolve sempre null.
     */
    suspend fun oferta(ctx: Context): Oferta? = null

    /**
     * Reenvia ao servidor os pagamentos pendentes. Nesta versão não faz nada.
     */
    suspend fun reenviarPendentes(ctx: Context) {}

    /** Página do Google Play para o usuário gerenciar/cancelar a assinatura. */
    fun gerenciarUrl(): String = "https://play.google.com/store/account/subscriptions"
}
