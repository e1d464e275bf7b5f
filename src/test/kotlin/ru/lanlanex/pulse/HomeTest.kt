/*
 * Seeds two medications, one glucose result out of range and a visit over the API, then checks
 * that the home cards show them. It also opens the profile and comes back, and visits every bottom
 * tab, waiting on each for text of its screen.
 */
package ru.lanlanex.pulse

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Test
import ru.lanlanex.pulse.data.AddApptBody
import ru.lanlanex.pulse.data.AddMedBody
import ru.lanlanex.pulse.data.ManualLabRequest
import ru.lanlanex.pulse.data.StateUpdateBody

class HomeTest : AppTest() {
    /**
     * The value must have a sibling with the card's title, so a number is tied to the card it
     * belongs to.
     */
    private fun card(title: String, value: String) =
        compose.onNode(hasText(value) and hasAnySibling(hasText(title))).assertExists()

    @Test fun overviewProfileAndEveryTab() {
        val token = account("anna@example.ru", "Анна")
        runBlocking {
            val api = api(token)
            api.updateState(null, StateUpdateBody(addMed = AddMedBody("Аспирин", "100 мг", listOf("08:00"))))
            api.updateState(null, StateUpdateBody(addMed = AddMedBody("Витамин D", "1000 МЕ", listOf("09:00"))))
            api.addManualLab(null, ManualLabRequest("Глюкоза", 7.2, "ммоль/л", 3.9, 5.5, LocalDate.now().toString()))
            // A visit dated in 2099 stays upcoming whenever the test runs.
            api.updateState(null, StateUpdateBody(addAppt = AddApptBody("Кардиолог", "2099-01-15", "10:30", "Иванова")))
        }
        launchAs(token, "Анна")
        waitFor("Кардиолог")
        card("Следующий визит", "Кардиолог")
        // Glucose 7.2 is above 5.5, so one indicator is out of range; two medications were added.
        card("Показатели вне нормы", "1")
        card("Показатели вне нормы", "Глюкоза")
        card("Лекарства", "2")

        compose.onNodeWithContentDescription("Профиль").performClick()
        waitFor("Медкарта: Анна", substring = true)
        click("Назад")
        waitFor("Здравствуйте, Анна")

        // The list ends on the home tab, so every tab is visited and the screen finishes where it
        // started.
        for ((tab, shows) in listOf(
            "Анализы" to "1 показателей · тап для графика", "Скан" to "Снимите бланк, выберите фото или PDF",
            "Медкарта" to "Назначено", "Семья" to "Добавить члена семьи", "AI" to "AI-помощник", "Главная" to "Здравствуйте, Анна",
        )) {
            click(tab)
            waitFor(shows)
        }
    }
}
