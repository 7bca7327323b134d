// Start command (README: mvn test -Dtest=Inicio): runs the app from MainActivity under Robolectric,
// its host, against the stand-in server of stubs/ (the settings point at it), lets the splash pass
// and prints what the screen shows.
package app.renrevex.stubs

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import app.renrevex.TelaTeste
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Inicio : TelaTeste() {
    @Test
    fun iniciar() {
        compose.mainClock.advanceTimeBy(1600)
        compose.waitForIdle()
        println(compose.onRoot().printToString(Int.MAX_VALUE))
    }
}
