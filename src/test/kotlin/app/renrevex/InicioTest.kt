package app.renrevex

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InicioTest : TelaTeste() {
    @Test
    fun semSessaoASplashLevaAoOnboarding() {
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Aliança").assertExists()
        compose.onNodeWithText("Criar minha conta").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(1600)
        compose.onNodeWithText("Criar minha conta").assertExists()
        compose.onNodeWithText("Já tenho conta").assertExists()
        compose.onNodeWithText("Entrar com o código do cônjuge").assertExists()
    }
}
