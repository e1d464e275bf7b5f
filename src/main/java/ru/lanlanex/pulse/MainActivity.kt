/*
 * Creates one session store, one API client and one cache, and hands them to a Compose tree that
 * shows the splash, login, registration or main tabs screen. The current phase is held in
 * remembered Compose state. Each screen callback only assigns a new phase, and the when block then
 * recomposes to show the matching screen. The view model is built through PulseViewModelFactory,
 * so it shares the same three objects that the screens receive directly.
 */
package ru.lanlanex.pulse

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.PulseCache
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.ui.login.LoginScreen
import ru.lanlanex.pulse.ui.navigation.MainTabs
import ru.lanlanex.pulse.ui.register.RegisterScreen
import ru.lanlanex.pulse.ui.splash.SplashScreen
import ru.lanlanex.pulse.ui.theme.PulseTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // All three objects take applicationContext, not the activity, so holding them in the view
        // model does not keep this activity alive.
        val sessionStore = SessionStore(applicationContext)
        val apiClient = ApiClient(sessionStore)
        val cache = PulseCache(applicationContext)

        setContent {
            PulseTheme {
                // remember keeps the phase across recompositions but not across activity
                // recreation, so a recreated activity starts again at Splash.
                var phase by remember { mutableStateOf(AppPhase.Splash) }
                // viewModel() returns the instance already stored for this activity if there is
                // one, so the factory runs only when none exists yet.
                val vm: PulseViewModel = viewModel(
                    factory = PulseViewModelFactory(sessionStore, apiClient, cache),
                )

                when (phase) {
                    AppPhase.Splash -> {
                        // isLoggedIn is read when the splash finishes, not when the activity
                        // starts, so that value decides between Main and Login.
                        SplashScreen(onDone = {
                            phase = if (sessionStore.isLoggedIn) {
                                AppPhase.Main
                            } else {
                                AppPhase.Login
                            }
                        })
                    }
                    // The view model was created before anyone signed in, so onLoggedIn calls
                    // refresh right after switching to Main.
                    AppPhase.Login -> {
                        LoginScreen(
                            sessionStore = sessionStore,
                            apiClient = apiClient,
                            onLoggedIn = {
                                phase = AppPhase.Main
                                vm.refresh()
                            },
                            onOpenRegister = { phase = AppPhase.Register },
                        )
                    }
                    // Successful registration and going back both return to Login, so a new
                    // account still has to sign in.
                    AppPhase.Register -> {
                        RegisterScreen(
                            apiClient = apiClient,
                            onBackToLogin = { phase = AppPhase.Login },
                            onRegistered = { phase = AppPhase.Login },
                        )
                    }
                    // onLogout only switches the phase back to Login and does not touch
                    // sessionStore or the view model itself.
                    AppPhase.Main -> {
                        MainTabs(
                            vm = vm,
                            session = sessionStore,
                            api = apiClient,
                            onLogout = {
                                phase = AppPhase.Login
                            },
                        )
                    }
                }
            }
        }
    }
}
