/*
 * Checks the splash with no saved session. With the clock frozen only the splash title shows, and
 * advancing it 1600 ms reveals the three onboarding buttons. It also checks that start-up created
 * the notices channel.
 */
package app.renrevex

import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InicioTest : TelaTeste() {
    @Test
    fun semSessaoASplashLevaAoOnboarding() {
        // Stopping auto-advance keeps the splash on screen until the test moves the clock itself.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Aliança").assertExists()
        compose.onNodeWithText("Criar minha conta").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(1600)
        compose.onNodeWithText("Criar minha conta").assertExists()
        compose.onNodeWithText("Já tenho conta").assertExists()
        compose.onNodeWithText("Entrar com o código do cônjuge").assertExists()
        // Start-up made the notices channel and went on without a Firebase app.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(CANAL_AVISOS))
    }
}
