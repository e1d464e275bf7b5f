/*
 * Runs the whole scan path end to end. A text file is picked through the file chooser and
 * uploaded. The upload is then polled until it reads as recognized, after which its one indicator
 * appears on the analyses tab.
 */
package ru.lanlanex.pulse

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScanTest : AppTest() {
    @Test fun pickedTextFileIsRecognizedIntoTheIndicators() {
        val scenario = launchAs(account("anna@example.ru", "Анна"), "Анна")
        click("Скан")
        waitFor("Снимите бланк, выберите фото или PDF")
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The line of name, value and unit is what the test server's recognition turns into one
        // lab result.
        val picked = File(context.cacheDir, "picked/analysis.txt").apply { parentFile!!.mkdirs(); writeText("Гемоглобин 150 г/л\n") }
        // The file is placed under cacheDir so that FileProvider can hand the app a content URI
        // for it.
        val uri = FileProvider.getUriForFile(context, "ru.lanlanex.pulse.fileprovider", picked)

        compose.onNodeWithContentDescription("Из файлов").performClick()
        scenario.onActivity {
            val shadow = shadowOf(it)
            // Robolectric starts no picker, so the test takes the intent the app started for a
            // result and answers it with RESULT_OK and the file's URI.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        waitFor("Бланк загружен")
        // The poll waits 4 s between checks; the test clock stands in for them.
        compose.waitUntil(15_000) {
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodesWithText("✓ Распознано").fetchSemanticsNodes().isNotEmpty()
        }
        waitFor("Распознано: 1 показателей — смотрите «Анализы»")
        click("Анализы")
        waitFor("Гемоглобин")
    }
}
