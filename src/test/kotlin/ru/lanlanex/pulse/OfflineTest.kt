/*
 * Checks the home screen when the server goes away. A cached overview stays on screen under the
 * offline banner, still counting the one out-of-range indicator. With nothing cached, the launch
 * shows a connection error and no banner.
 */
package ru.lanlanex.pulse

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Test
import ru.lanlanex.pulse.data.ManualLabRequest

class OfflineCachedOverviewWithTheBannerWhenTheServerStopsTest : AppTest() {
    @Test fun cachedOverviewWithTheBannerWhenTheServerStops() {
        val token = account("anna@example.ru", "Анна")
        // Glucose 7.2 lies above the 3.9–5.5 range, so the overview must count exactly 1 indicator
        // out of range and name it.
        runBlocking { api(token).addManualLab(null, ManualLabRequest("Глюкоза", 7.2, "ммоль/л", 3.9, 5.5, LocalDate.now().toString())) }
        launchAs(token, "Анна")
        waitFor("Глюкоза")
        // The tab round trip after the stop is what brings the home screen back without the
        // server, so it must come from the cache.
        env.server.stop()
        click("Семья")
        waitFor("Добавить члена семьи")
        click("Главная")
        waitFor("Офлайн · данные только что")
        compose.onNode(hasText("1") and hasAnySibling(hasText("Показатели вне нормы"))).assertExists()
        compose.onNode(hasText("Глюкоза") and hasAnySibling(hasText("Показатели вне нормы"))).assertExists()
    }
}

class OfflineErrorWithoutACacheTest : AppTest() {
    @Test fun errorWithoutACache() {
        val token = account("anna@example.ru", "Анна")
        env.server.stop()
        launchAs(token, "Анна")
        waitFor("Нет связи", substring = true)
        gone("Офлайн", substring = true)
    }
}
