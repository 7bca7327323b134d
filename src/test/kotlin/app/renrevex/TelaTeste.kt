/*
 * Base class for the screen tests. Rule order 0 prepares the UI dispatcher, starts the test
 * server, initializes WorkManager and runs antesDeAbrir; only then does rule order 1 launch
 * MainActivity, so whatever a subclass saves there is what the activity reads at start. The
 * helpers find nodes by text or placeholder and wait with timeouts, because answers arrive on
 * other threads. email and token are set only by sessaoNova, so tests that read them must call it
 * first.
 */
package app.renrevex

import android.app.Application
import android.os.Handler
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import app.renrevex.stubs.Servidor
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Rule
import org.junit.rules.ExternalResource

/** Base of the screen tests: the stand-in server, WorkManager (no library manifest is merged here), then MainActivity. */
abstract class TelaTeste {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Runs before MainActivity starts, e.g. to save a session. */
    open fun antesDeAbrir() {}

    /**
     * Order 0 makes this rule wrap the compose rule, so its before runs ahead of the activity
     * launch.
     */
    @get:Rule(order = 0)
    val preparo = object : ExternalResource() {
        override fun before() {
            // Robolectric empties the main looper between tests; a dispatch of Compose's UI dispatcher
            // caught there (an answer landing as the last test ended) is lost and leaves it, and the
            // snapshot writes that it applies, stalled for good. Its callback runs once more.
            val ui = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
            // Reads a private field of the UI dispatcher by reflection, since handler and
            // dispatchCallback are not public.
            fun campo(nome: String) = AndroidUiDispatcher::class.java.getDeclaredField(nome).apply { isAccessible = true }.get(ui)
            (campo("handler") as Handler).post(campo("dispatchCallback") as Runnable)
            Servidor.iniciar()
            WorkManagerTestInitHelper.initializeTestWorkManager(app)
            antesDeAbrir()
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Waits for a node with this text (network answers arrive on other threads). */
    fun esperar(texto: String, substring: Boolean = false, ms: Long = 10_000) =
        compose.waitUntil(ms) { compose.onAllNodes(hasText(texto, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks an enabled item by its own action: a touch misses when an answer moves the page in between (and in dialogs). */
    fun tocar(texto: String) = compose.onNodeWithText(texto).assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)

    /** Types into the empty field that shows this placeholder. */
    fun digitar(placeholder: String, valor: String) =
        compose.onAllNodes(hasSetTextAction() and hasText(placeholder))[0].performScrollTo().performTextInput(valor)

    lateinit var email: String
    lateinit var token: String

    /** A new account whose session is saved, as after a login (for antesDeAbrir). */
    fun sessaoNova(nome: String = "Ana") {
        novaConta(nome).let { email = it.first; token = it.second }
        // Gender is always saved as ele here, whatever the name.
        Sessao.salvar(app, token, "ele")
    }

    /** A new account on the stand-in server; returns its e-mail and token. */
    fun novaConta(nome: String = "Ana", genero: String = "ele"): Pair<String, String> {
        // For example, Ana becomes ana followed by the nanoTime digits, which keeps every address
        // unique on the shared test server.
        val email = "${nome.lowercase()}${System.nanoTime()}@teste.example"
        return email to Api.signup(nome, email, "segredo1", genero).corpo.getString("token")
    }
}
