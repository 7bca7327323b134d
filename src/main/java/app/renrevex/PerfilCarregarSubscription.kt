/*
 * Passes the string t straight to Api.subscription and returns its result unchanged.
 */
package app.renrevex

suspend fun perfilCarregarSubscription(t: String): Api.Resultado = Api.subscription(t)
