/*
 * Checks the AI chat screen. A whitespace-only message cannot be sent, and two questions in a row
 * get answers whose wording shows that the server received the earlier exchange. ask types into
 * the only editable field, presses send and waits for the thinking indicator to go before
 * returning.
 */
package ru.lanlanex.pulse

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

class AiTest : AppTest() {
    private fun ask(question: String) {
        // onNode fails if more than one editable node matches, so the chat input must be the only
        // one.
        compose.onNode(hasSetTextAction()).performTextReplacement(question)
        compose.onNodeWithContentDescription("Отправить").performClick()
        // Waiting here keeps the next question from being sent while an answer is still pending.
        gone("…думает")
    }

    @Test fun twoQuestionsGiveFourBubblesWithTheHistorySent() {
        launchAs(account("anna@example.ru", "Анна"), "Анна")
        click("AI")
        waitFor("AI-помощник")
        // Three spaces count as blank and leave send disabled.
        type("Сообщение", "   ")
        compose.onNodeWithContentDescription("Отправить").assertIsNotEnabled()

        ask("Какие у меня лекарства?")
        ask("А визиты?")
        waitFor("Вы спросили: «А визиты?»", substring = true)
        // The second answer knows the first question only from the history the app sent.
        waitFor("В продолжение вопроса «Какие у меня лекарства?»", substring = true)
        assertEquals(2, compose.onAllNodesWithText("Вы спросили", substring = true).fetchSemanticsNodes().size)
        // Exact match counts only the question's own bubble; the answer quoting it is longer text
        // and is not matched.
        assertEquals(1, compose.onAllNodesWithText("Какие у меня лекарства?").fetchSemanticsNodes().size)
    }
}
