/*
 * Holds token t so that invoking the instance fetches messages with it.
 */
package app.renrevex

internal class AvisosBuscaMensagens(val t: String) {
    suspend operator fun invoke() = Api.messages(t)
}
