/*
 * Checks both launch paths: without a token the splash leads to login; with a stored token the
 * main tabs greet the user by name.
 */
package ru.lanlanex.pulse

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class StartSplashThenLoginWithoutTokenTest : AppTest() {
    @Test fun splashThenLoginWithoutToken() {
        launch()
        compose.onNodeWithText("Пульс+").assertExists()
        waitFor("Вход в Пульс+")
    }
}

class StartStoredTokenOpensMainTabsTest : AppTest() {
    @Test fun storedTokenOpensMainTabs() {
        launchAs(account("anna@example.ru", "Анна"), "Анна")
        waitFor("Здравствуйте, Анна")
    }
}
