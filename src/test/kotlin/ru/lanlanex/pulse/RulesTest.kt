/*
 * Checks rules of PulseViewModel and of the scan screen's handleUploadResult. The view models are
 * built as the app builds them, from PulseViewModelFactory over a SessionStore, an ApiClient and a
 * PulseCache.
 */
package ru.lanlanex.pulse

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedMessageQueue
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.CreateFamilyRequest
import ru.lanlanex.pulse.data.PulseCache
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.data.SkippedUploadDto
import ru.lanlanex.pulse.data.UploadResponse
import ru.lanlanex.pulse.data.UploadedDocumentDto
import ru.lanlanex.pulse.ui.scan.handleUploadResult

/** The rules the jobs rest on, through the view model the app builds. */
class RulesTest : AppTest() {
    private val store = ViewModelStore()

    /**
     * The token is set in the SessionStore before the factory runs, so the view model starts
     * signed in as that account, or signed out with null.
     */
    private fun viewModel(token: String? = null): PulseViewModel {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val session = SessionStore(context).apply { this.token = token }
        return ViewModelProvider(store, PulseViewModelFactory(session, ApiClient(session), PulseCache(context)))[PulseViewModel::class.java]
    }

    // Loads still running would write into the next test's Compose; AppTest lets their ends run out.
    @After fun clearViewModels() = store.clear()

    /**
     * Each message could match more than one rule, so the checks pin their order: "HTTP 401
     * timeout" must read as an expired session, not a timeout, and a null message gives the
     * unknown-error text.
     */
    @Test fun friendlyErrorChecksInOrder() {
        val vm = viewModel()
        fun say(message: String?) = vm.friendlyError(RuntimeException(message))
        assertEquals("Сессия истекла — войдите снова", say("HTTP 401 timeout"))
        assertEquals("AI-сервер временно недоступен", say("HTTP 503"))
        assertEquals("Сервер не ответил вовремя", say("read Timeout"))
        assertEquals("Нет связи с clinic-app.example", say("Failed to connect to /127.0.0.1:1"))
        assertEquals("Ошибка: неизвестная", say(null))
    }

    /**
     * 90 s still reads as just now and 30 min as minutes; at 3 h the text switches to a date, of
     * which only the fixed prefix is compared.
     */
    @Test fun cacheAgeInMinutesThenDate() {
        val vm = viewModel()
        val now = System.currentTimeMillis()
        assertEquals("данные только что", vm.formatCacheAge(now - 90_000))
        assertEquals("данные 30 мин назад", vm.formatCacheAge(now - 30 * 60_000))
        assertEquals("данные от ", vm.formatCacheAge(now - 3 * 3_600_000).take(10))
    }

    @Test fun medicationTimesAreParsedOrDefaultToEight() {
        val token = account("anna@example.ru", "Анна")
        val vm = viewModel(token)
        runBlocking {
            // Times are split on commas with blanks dropped and kept as typed, so "8:00" is not
            // padded; text with no usable time falls back to one dose at 08:00.
            vm.addMedicationSteps("8:00, 20:00,,", "Метформин", "500 мг")
            vm.addMedicationSteps("утром", "Витамин D", "")
        }
        val meds = runBlocking { api(token).snapshot(null).meds!! }
        assertEquals(listOf("8:00", "20:00"), meds.single { it.name == "Метформин" }.times)
        assertEquals(listOf("08:00"), meds.single { it.name == "Витамин D" }.times)
        assertNull(vm.error)
    }

    /**
     * The holder's replies are held on the main thread until the view model has switched to the
     * family member, whose own loads fail on the stopped server. Once all of them run, no holder
     * data may show and nothing may be cached under the member's id.
     */
    @Test fun repliesForTheFamilyLeftAreDropped() {
        val token = account("anna@example.ru", "Анна")
        val mom = runBlocking { api(token).createFamilyMember(CreateFamilyRequest("Мама", "мама")) }
        val vm = viewModel(token)
        val queue = shadowOf(Looper.getMainLooper().queue) as ShadowPausedMessageQueue
        // Runs the loads, then waits until their replies wait on the main thread, which the test holds.
        fun posted(replies: Int, loads: () -> Unit) {
            // Counting from the messages already queued means only the new replies are awaited;
            // the 10 s cap keeps a load that never posts from hanging the test.
            val goal = queue.internalGetSize() + replies
            val until = System.currentTimeMillis() + 10_000
            loads()
            while (queue.internalGetSize() < goal && System.currentTimeMillis() < until) Thread.sleep(10)
        }
        posted(1) { vm.refresh() }
        shadowOf(Looper.getMainLooper()).idle()
        posted(3) { vm.refresh(); vm.loadSnapshot(); vm.loadDocuments() }
        env.server.stop()
        posted(3) { vm.selectFamily(mom.id); vm.loadSnapshot(); vm.loadDocuments() }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(vm.bootstrap)
        assertNull(vm.snapshot)
        assertEquals(emptyList<Any>(), vm.documents)
        assertNull(PulseCache(ApplicationProvider.getApplicationContext()).loadBootstrap(mom.id))
    }

    @Test fun uploadResultBranches() {
        val vm = viewModel()
        val status = mutableStateOf<String?>(null)
        val docId = mutableStateOf<String?>(null)
        fun doc(state: String) = UploadResponse(documents = listOf(UploadedDocumentDto("d1", "a.pdf", state)))

        // With no documents, a skipped file's reason becomes the status; an explicit error
        // outranks it and leaves the tracked id unset.
        handleUploadResult(vm, status, docId, UploadResponse(skipped = listOf(SkippedUploadDto("a.pdf", "Пустой файл"))))
        assertEquals("Пустой файл", status.value)
        handleUploadResult(vm, status, docId, UploadResponse(error = "Слишком большой", skipped = listOf(SkippedUploadDto("a", "b"))))
        assertEquals("Слишком большой", status.value)
        assertNull(docId.value)

        // A document still processing is tracked by its id and sets no upload message yet.
        handleUploadResult(vm, status, docId, doc("PROCESSING"))
        assertEquals("Бланк загружен", status.value)
        assertEquals("d1", docId.value)
        assertNull(vm.uploadMessage)

        // With the id cleared, a document already DONE sets the message pointing at the analyses
        // and is not tracked.
        docId.value = null
        handleUploadResult(vm, status, docId, doc("DONE"))
        assertEquals("Бланк загружен — смотрите «Анализы»", vm.uploadMessage)
        assertNull(docId.value)

        // Any other state, QUEUED here, still tracks the id but shows a different status and
        // replaces the message left by the DONE case.
        handleUploadResult(vm, status, docId, doc("QUEUED"))
        assertEquals("✓ Загружено", status.value)
        assertEquals("Бланк загружен", vm.uploadMessage)
        assertEquals("d1", docId.value)
    }
}
