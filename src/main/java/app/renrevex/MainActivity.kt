package app.renrevex

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the session first, because genero, tema and token are read below when the UI is
        // composed.
        Sessao.carregar(this)
        criarCanalNotif(this)
        agendarVerificacao(this)
        // If FirebaseMessaging.getInstance() throws, startup continues without push registration.
        // Errors inside the listener are not caught here.
        runCatching {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { tok ->
                salvarFcmToken(this, tok)
                registrarTokenPush(this)
            }
        }
        enableEdgeToEdge()
        setContent {
            val permissaoLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) {}
            LaunchedEffect(Unit) {
                // Notification permission needs a runtime request only from API 33. The empty
                // callback means a denial is ignored.
                if (Build.VERSION.SDK_INT >= 33 &&
                    ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                    permissaoLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
            var generoAtual by remember { mutableStateOf(Sessao.genero) }
            var temaAtual   by remember { mutableStateOf(Sessao.tema) }
            RenrevexTheme(generoAtual, temaAtual) {
                // Held with remember, so a recreated activity starts again at Splash.
                var tela by remember { mutableStateOf(Tela.Splash) }
                // If tela leaves Splash early, the effect below leaves composition and its delay
                // is cancelled.
                if (tela == Tela.Splash) {
                    // Após 1,5 s na splash segue para a home se houver sessão, senão para o onboarding
                    LaunchedEffect(Unit) {
                        delay(1500)
                        tela = if (Sessao.token != null) Tela.Home else Tela.Onboarding
                    }
                }
                MainContent(
                    tela = tela,
                    onTelaMudou = { tela = it },
                    onGeneroMudou = { generoAtual = it },
                    onTemaMudou   = { temaAtual   = it }
                )
            }
        }
    }
}
