/*
 * HealthCase seeds three indicators over the API, two of them with an older and a newer result,
 * then signs in and opens the lab tab. The tests check that rows out of range come before rows in
 * range, that a tap opens the detail, that a result typed with comma decimals is parsed and
 * sorted, and that an unparseable value saves nothing.
 */
package ru.lanlanex.pulse

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.lanlanex.pulse.data.ManualLabRequest

abstract class HealthCase : AppTest() {
    protected val today = LocalDate.now()

    /** Top of an indicator's row in the list (the insights card shows no range). */
    protected fun rowTop(name: String) =
        compose.onNode(hasText(name) and hasText("норма", substring = true)).fetchSemanticsNode().positionInRoot.y

    protected fun openHealth(): String {
        val token = account("anna@example.ru", "Анна")
        runBlocking {
            val api = api(token)
            fun lab(name: String, v: Double, unit: String, low: Double, high: Double, daysAgo: Long) =
                ManualLabRequest(name, v, unit, low, high, today.minusDays(daysAgo).toString())
            // Latest values: albumin 42 inside 35–52, cholesterol 6.5 above 5.2, iron 8 below 9,
            // which gives the three indicators the header waits for.
            for (l in listOf(
                lab("Альбумин", 40.0, "г/л", 35.0, 52.0, 9), lab("Альбумин", 42.0, "г/л", 35.0, 52.0, 1),
                lab("Холестерин", 5.9, "ммоль/л", 3.0, 5.2, 9), lab("Холестерин", 6.5, "ммоль/л", 3.0, 5.2, 1),
                lab("Железо", 8.0, "мкмоль/л", 9.0, 30.0, 1),
            )) api.addManualLab(null, l)
        }
        launchAs(token, "Анна")
        click("Анализы")
        waitFor("3 показателей · тап для графика")
        return token
    }
}

class HealthOutOfRangeFirstAndDetailOnTapTest : HealthCase() {
    @Test fun outOfRangeFirstAndDetailOnTap() {
        openHealth()
        // Both out-of-range rows sit above the albumin row, which is in range.
        assertTrue(rowTop("Железо") < rowTop("Холестерин"))
        assertTrue(rowTop("Холестерин") < rowTop("Альбумин"))
        // Before the tap, only the row shows the latest cholesterol value; the detail shows it a
        // second time, hence the wait for two.
        assertEquals(1, compose.onAllNodesWithText("6.5 ммоль/л").fetchSemanticsNodes().size)
        compose.onNode(hasText("Холестерин") and hasText("норма", substring = true)).performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("6.5 ммоль/л").fetchSemanticsNodes().size == 2 }
    }
}

class HealthManualResultWithCommaDecimalsJoinsTheOutOfRangeRowsTest : HealthCase() {
    @Test fun manualResultWithCommaDecimalsJoinsTheOutOfRangeRows() {
        openHealth()
        click("+")
        type("Название", "Глюкоза")
        // Comma decimals are typed as "6,1", "3,9" and "5,5"; the row shows "6.1", and since 6.1
        // is above 5.5 it is placed above albumin.
        type("Значение", "6,1")
        type("Единицы", "ммоль/л")
        type("Норма от", "3,9")
        type("Норма до", "5,5")
        click("Сохранить")
        waitFor("6.1 ммоль/л")
        assertTrue(rowTop("Глюкоза") < rowTop("Альбумин"))
    }
}

class HealthValueThatDoesNotParseSavesNothingTest : HealthCase() {
    @Test fun valueThatDoesNotParseSavesNothing() {
        val token = openHealth()
        click("+")
        type("Название", "Натрий")
        type("Значение", "много")
        click("Сохранить")
        // Once the dialog title is gone, the server's snapshot is checked to hold no indicator by
        // that name.
        gone("Новый показатель")
        compose.waitForIdle()
        assertTrue(runBlocking { api(token).snapshot(null).indicators!!.none { it.name == "Натрий" } })
    }
}
