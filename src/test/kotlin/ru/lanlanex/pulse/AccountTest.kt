/*
 * Runs the sign-up and sign-in screens through the AppTest helpers, with AccountCase adding logIn
 * to fill both fields and press the login button. One test takes a new account from registration
 * through the pending-approval message, approval by the admin over the API, sign-in and sign-out,
 * then reads the stored session to check it was cleared. The other seeds an approved account and
 * checks that a wrong password shows an error and stays on the login screen.
 */
package ru.lanlanex.pulse

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNull
import org.junit.Test
import ru.lanlanex.pulse.data.SessionStore

abstract class AccountCase : AppTest() {
    protected fun logIn(email: String, password: String) {
        type("Email", email)
        type("Пароль", password)
        // type replaces each field's text, so a second call overwrites the first rather than
        // appending.
        click("Войти")
    }
}

class AccountRegisterApproveLogInAndLogOutTest : AccountCase() {
    @Test fun registerApproveLogInAndLogOut() {
        launch()
        waitFor("Вход в Пульс+")
        click("Нет аккаунта? Зарегистрироваться")
        type("Имя", "Мария")
        type("Email", "maria@example.ru")
        type("Пароль", "password1")
        click("Зарегистрироваться")
        waitFor("Заявка для maria@example.ru принята", substring = true)
        click("Ко входу")
        waitFor("Вход в Пульс+")

        logIn("maria@example.ru", "password1")
        waitFor("Аккаунт ожидает одобрения администратора")
        approve("maria@example.ru")
        // The fields still hold the credentials typed before approval, so the login button is
        // pressed again without retyping.
        click("Войти")
        waitFor("Здравствуйте, Мария")

        compose.onNodeWithContentDescription("Профиль").performClick()
        waitFor("Медкарта: ", substring = true)
        click("Выйти из аккаунта")
        waitFor("Вход в Пульс+")
        // A SessionStore on the application context shows token and email both null once the user
        // has signed out.
        val session = SessionStore(ApplicationProvider.getApplicationContext())
        assertNull(session.token)
        assertNull(session.userEmail)
    }
}

class AccountWrongPasswordStaysOnLoginTest : AccountCase() {
    @Test fun wrongPasswordStaysOnLogin() {
        // account only registers, approves and gets a token over the API; launch starts without a
        // stored session, so the login screen shows.
        account("anna@example.ru", "Анна")
        launch()
        waitFor("Вход в Пульс+")
        logIn("anna@example.ru", "wrong-password")
        waitFor("Неверный email или пароль")
        waitFor("Вход в Пульс+")
    }
}
