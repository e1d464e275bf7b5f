/*
 * Covers the medical record tabs. A medication is added with two dose times, one dose is marked
 * taken, and the medication is removed. A visit is added and opened to show its preparation
 * questions. A processed document is opened and found to leave as a chooser intent whose file URI
 * comes from the app's FileProvider.
 */
package ru.lanlanex.pulse

import android.content.Intent
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MedcardMedicationAddedDoseTakenAndRemovedTest : AppTest() {
    @Test fun medicationAddedDoseTakenAndRemoved() {
        launchAs(account("anna@example.ru", "Анна"), "Анна")
        click("Медкарта")
        click("+ Добавить")
        type("Название", "Метформин")
        type("Дозировка", "500 мг")
        // The comma-separated times become two clickable dose entries, 8:00 and 20:00.
        type("Время приёма (8:00, 20:00)", "8:00, 20:00")
        click("Добавить")
        waitFor("Метформин")
        click("20:00")
        click("8:00")
        // A taken dose is shown with a check mark before its time.
        waitFor("✓ 8:00")
        click("Удалить")
        waitFor("Нет лекарств — нажмите «+ Добавить»")
    }
}

class MedcardVisitAddedAndItsPreparationOpensTest : AppTest() {
    @Test fun visitAddedAndItsPreparationOpens() {
        launchAs(account("anna@example.ru", "Анна"), "Анна")
        click("Медкарта")
        click("Назначено")
        click("+ Добавить")
        type("Врач или повод", "Кардиолог")
        click("Добавить")
        click("Кардиолог")
        waitFor("Вопросы врачу")
        waitFor("Какие анализы сдать до следующего визита (Кардиолог)?", substring = true)
    }
}

class MedcardDoneDocumentOpensThroughTheFileProviderTest : AppTest() {
    @Test fun doneDocumentOpensThroughTheFileProvider() {
        val token = account("anna@example.ru", "Анна")
        runBlocking {
            val api = api(token)
            // The document is uploaded over the API as a plain-text multipart part named file.
            val file = "Гемоглобин 150 г/л".toRequestBody("text/plain".toMediaType())
            api.upload(null, MultipartBody.Part.createFormData("file", "analysis.txt", file))
            repeat(2) { api.documents(null) }
        }
        val scenario = launchAs(token, "Анна")
        click("Медкарта")
        click("Материалы")
        click("analysis.txt")
        var chooser: Intent? = null
        // The chooser starts asynchronously; the first intent found is kept, as
        // nextStartedActivity takes each started intent off its queue.
        compose.waitUntil(10_000) {
            scenario.onActivity { chooser = chooser ?: shadowOf(it).nextStartedActivity }
            chooser != null
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val view = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The authority shows the opened file's URI was issued by the app's own FileProvider.
        assertEquals("ru.lanlanex.pulse.fileprovider", view.data!!.authority)
    }
}
