/*
 * Calls Api directly, with no screen, against the server Servidor.iniciar starts. Signup returns a
 * token, me reads the name and role back, and failures come back either with the server's error
 * text or with ok false.
 */
package app.renrevex

import app.renrevex.stubs.Servidor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @Test
    fun apiAlcancaOServidorPelaConfiguracao() {
        Servidor.iniciar()
        val email = "api${System.nanoTime()}@teste.example"
        val r = Api.signup("Ana", email, "segredo1", "ela")
        assertTrue(r.erro, r.ok)
        val me = Api.me(r.corpo.getString("token"))
        assertEquals("Ana", me.corpo.getString("nome"))
        assertEquals("titular", me.corpo.getString("papel"))
        // Errors carry the server's text; a missing token is refused.
        assertEquals("E-mail ou senha incorretos.", Api.login(email, "errada").erro)
        assertFalse(Api.me("token-invalido").ok)
    }
}
