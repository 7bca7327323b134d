package app.renrevex

import androidx.compose.runtime.MutableState

/** Faz a assinatura conforme a forma escolhida (cartão com 7 dias grátis, ou Pix Automático). */
internal suspend fun requisicao(
    plano: String,
    t: String,
    metodo: MutableState<String>,
    cpf: MutableState<String>
): Api.Resultado =
    if (metodo.value == "cartao") {
        Api.assinar(cpf.value.trim(), plano, "CREDIT_CARD", t)
    } else {
        // Every metodo other than "cartao", even an empty one, takes the Pix Automático path.
        Api.pixAutomatico(cpf.value.trim(), plano, t)
    }
