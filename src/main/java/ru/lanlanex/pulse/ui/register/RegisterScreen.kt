/*
 * Submits a new account to the server and shows the answer in place. Remembered state holds the
 * three fields, a busy flag and separate success and error texts. Once a success message is set,
 * the submit button gives way to a button that calls onRegistered, so the same form cannot be sent
 * twice. Failures go through serverMessage from the login screen.
 */
package ru.lanlanex.pulse.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.RegisterRequest
import ru.lanlanex.pulse.ui.login.serverMessage
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.teal

/**
 * A new account: the server's answer shows here; once it is accepted the way leads back to login,
 * where the account works after an admin approves it.
 */
@Composable
fun RegisterScreen(
    apiClient: ApiClient,
    onBackToLogin: () -> Unit,
    onRegistered: () -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Text("Регистрация", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = teal)
        OutlinedTextField(name, { name = it }, label = { Text("Имя") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            password, { password = it }, label = { Text("Пароль") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        // error is reset at each click, so after a success only the teal message remains.
        message?.let { Text(it, color = teal) }
        error?.let { Text(it, color = coral) }
        // message is never cleared, so after acceptance this branch stays hidden for as long as
        // the screen is shown.
        if (message == null) {
            Button(
                enabled = !busy && name.isNotBlank() && email.isNotBlank() && password.isNotBlank(),
                onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        try {
                            // Name and email are trimmed; the password goes as typed.
                            val res = apiClient.api().register(RegisterRequest(name.trim(), email.trim(), password))
                            // A reply can succeed at the HTTP level yet carry an error field. That
                            // text is shown as an error and the form stays usable, while a missing
                            // message falls back to «Заявка отправлена».
                            if (res.error != null) error = res.error else message = res.message ?: "Заявка отправлена"
                        } catch (e: Exception) {
                            error = serverMessage(e)
                        } finally {
                            // Clearing busy in finally re-enables the button whatever the outcome.
                            busy = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (busy) "Отправляем…" else "Зарегистрироваться") }
            TextButton(onClick = onBackToLogin) { Text("Назад ко входу", color = teal) }
        } else {
            // onRegistered and onBackToLogin are separate callbacks; this screen only calls them
            // and does not pass the entered email along.
            Button(onClick = onRegistered, modifier = Modifier.fillMaxWidth()) { Text("Ко входу") }
        }
    }
}
