/*
 * Signs a user in against the server and turns the reply into a stored session. The form's text,
 * busy flag and error live in remembered state. The button launches the login call on a scope tied
 * to the composition, writes the session fields and then hands control to onLoggedIn. Any failure
 * becomes readable Russian text through serverMessage, which RegisterScreen also uses.
 */
package ru.lanlanex.pulse.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.LoginRequest
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.ui.components.PulseLogo
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.teal

/**
 * Email and password sign-in. On success the token and the account's name, role and email are
 * stored, the owner becomes the active member, and onLoggedIn runs; a refused sign-in stays here
 * and says why.
 */
@Composable
fun LoginScreen(
    sessionStore: SessionStore,
    apiClient: ApiClient,
    onLoggedIn: () -> Unit,
    onOpenRegister: () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Coroutines from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        PulseLogo(size = 72.dp)
        Text("Вход в Пульс+", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = teal)
        OutlinedTextField(
            email, { email = it }, label = { Text("Email") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            password, { password = it }, label = { Text("Пароль") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        // The last failure stays on screen until the next attempt clears it.
        error?.let { Text(it, color = coral) }
        // The button is disabled while a request runs, which blocks a second submit, and until
        // both fields hold non-blank text.
        Button(
            enabled = !busy && email.isNotBlank() && password.isNotBlank(),
            onClick = {
                busy = true
                error = null
                scope.launch {
                    try {
                        // Only the email is trimmed; the password goes exactly as typed.
                        val res = apiClient.api().login(LoginRequest(email.trim(), password))
                        // Every session field is written before onLoggedIn runs, so whatever it
                        // opens already sees the new token and user.
                        sessionStore.token = res.token
                        sessionStore.userName = res.user.name
                        sessionStore.userRole = res.user.role
                        sessionStore.userEmail = res.user.email
                        sessionStore.familyId = null
                        onLoggedIn()
                    } catch (e: Exception) {
                        // serverMessage prefers the «error» field of a JSON HTTP error body. A
                        // body that is not JSON, or lacks that field, gives «Ошибка сервера 500»
                        // for a 500. A network IOException gives «Нет связи с сервером», and any
                        // other exception gives its own message.
                        error = serverMessage(e)
                    } finally {
                        // Clearing busy in finally covers success and failure alike, so a refused
                        // attempt re-enables the button.
                        busy = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (busy) "Входим…" else "Войти") }
        // This only switches screens; the typed email is not carried over.
        TextButton(onClick = onOpenRegister) { Text("Нет аккаунта? Зарегистрироваться", color = teal) }
    }
}

/** The server's own "error" text when it sent one, else what went wrong on the way. */
internal fun serverMessage(e: Exception): String = when (e) {
    is HttpException -> e.response()?.errorBody()?.string()
        ?.let { body -> runCatching { JsonParser.parseString(body).asJsonObject.get("error")?.asString }.getOrNull() }
        ?: "Ошибка сервера ${e.code()}"
    is IOException -> "Нет связи с сервером"
    else -> e.message ?: "Ошибка"
}
