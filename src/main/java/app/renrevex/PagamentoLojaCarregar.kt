/*
 * Calls Api.subscription, then Api.me, with token t and pairs the two results.
 */
package app.renrevex

internal class PagamentoLojaCarregar(private val t: String) {
   operator fun invoke(): Pair<Api.Resultado, Api.Resultado> =
      Api.subscription(t) to Api.me(t)
}
