/*
 * Passes the string t straight to Api.me and returns its result unchanged.
 */
package app.renrevex

suspend fun perfilCarregarMe(t: String): Api.Resultado = Api.me(t)
