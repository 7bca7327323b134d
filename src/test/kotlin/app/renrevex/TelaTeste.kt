package app.renrevex

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import app.renrevex.stubs.Servidor
import org.junit.Rule
import org.junit.rules.ExternalResource

/** Base of the screen tests: the stand-in server, WorkManager (no library manifest is merged here), then MainActivity. */
abstract class TelaTeste {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Runs before MainActivity starts, e.g. to save a session. */
    open fun antesDeAbrir() {}

    @get:Rule(order = 0)
    val preparo = object : ExternalResource() {
        override fun before() {
            Servidor.iniciar()
            WorkManagerTestInitHelper.initializeTestWorkManager(app)
            antesDeAbrir()
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Waits for a node with this text (network answers arrive on other threads). */
    fun esperar(texto: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(texto, substring)).fetchSemanticsNodes().isNotEmpty() }
}
