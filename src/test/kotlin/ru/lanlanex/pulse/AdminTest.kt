/*
 * Tests the admin panel. AdminCase.logsIn asks the API whether the registered account's password
 * is accepted. The first test registers an account over the API and, signed in as the built-in
 * admin, approves it, resets its password and then finds both actions in the journal. The second
 * signs in an ordinary user and checks that no admin entry appears.
 */
package ru.lanlanex.pulse

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.lanlanex.pulse.data.LoginRequest
import ru.lanlanex.pulse.data.RegisterRequest

abstract class AdminCase : AppTest() {
    /**
     * runCatching turns any thrown error, such as a rejected login, into false.
     */
    protected fun logsIn(password: String) = runCatching { runBlocking { api().login(LoginRequest("maria@example.ru", password)) } }.isSuccess
}

class AdminApproveResetPasswordAndJournalTest : AdminCase() {
    @Test fun approveResetPasswordAndJournal() {
        runBlocking { api().register(RegisterRequest("Мария", "maria@example.ru", "password1")) }
        launchAs(adminToken(), "Администратор", "ADMIN")
        click("Админ-панель")
        click("Одобрить")
        // The list is empty once its only account is approved, so the next step asks for all users
        // to reach it again.
        waitFor("Нет пользователей.")
        assertTrue(logsIn("password1"))

        click("Показать всех")
        click("Сбросить пароль")
        type("Новый пароль (мин. 8 символов)", "short")
        // A five-character password keeps the confirm button disabled.
        compose.onNode(hasText("Сменить")).assertIsNotEnabled()
        type("Новый пароль (мин. 8 символов)", "newpassword1")
        click("Сменить")
        // Login is retried for up to ten seconds, since the reset finishes asynchronously after
        // the click.
        compose.waitUntil(10_000) { logsIn("newpassword1") }

        click("Назад")
        click("Админ-панель")
        click("Журнал")
        waitFor("Одобрение доступа")
        waitFor("Сброс пароля")
    }
}

class AdminNoConsoleForAUserTest : AdminCase() {
    @Test fun noConsoleForAUser() {
        launchAs(account("anna@example.ru", "Анна"), "Анна")
        waitFor("Здравствуйте, Анна")
        // No node with that text exists at all for a USER role.
        assertTrue(compose.onAllNodesWithText("Админ-панель").fetchSemanticsNodes().isEmpty())
    }
}
