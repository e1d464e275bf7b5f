package ru.lanlanex.pulse

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAncestors
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.toSize
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.lanlanex.pulse.data.ApprovalPatch
import ru.lanlanex.pulse.data.LoginRequest
import ru.lanlanex.pulse.data.PulseApi
import ru.lanlanex.pulse.data.RegisterRequest
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.stubs.PulseServerRule

/**
 * The app against the server replacement; what a test sets up goes through the server's API.
 * A test class holds one UI test and runs in a JVM of its own (pom.xml): after an earlier test,
 * Compose's process-wide main dispatcher can stall under Robolectric, and Compose never gets idle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
abstract class AppTest {
    @get:Rule(order = 0) val env = PulseServerRule("admin@pulse.test", "admin-password")
    // Compose's own test dispatcher would resume a coroutine of rememberCoroutineScope on OkHttp's
    // thread; a standard one resumes it on the main thread, as the app's dispatcher does.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())

    fun api(token: String? = null): PulseApi = Retrofit.Builder()
        .baseUrl(env.server.url + "/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().apply { token?.let { header("Authorization", "Bearer $it") } }.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(PulseApi::class.java)

    fun adminToken(): String = runBlocking { api().login(LoginRequest(env.adminEmail, env.adminPassword)).token }

    /** Registers, has the admin approve, and signs in: the account's token. */
    fun account(email: String, name: String, password: String = "password1"): String = runBlocking {
        api().register(RegisterRequest(name, email, password))
        approve(email)
        api().login(LoginRequest(email, password)).token
    }

    fun approve(email: String) = runBlocking {
        val admin = api(adminToken())
        admin.adminApproval(admin.adminUsers().first { it.email == email }.id, ApprovalPatch(true))
    }

    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { launched += it }

    // FileProvider keeps each authority's paths in a static cache: here each test has a data folder of its own.
    @Before fun forgetFileProviderPaths() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    // What a test leaves keeps the next one's Compose from getting idle: a snackbar still showing,
    // or work that Compose's main dispatcher (one for the process) has scheduled on the main
    // looper, whose queue is emptied when the next test starts. So both are let run out here.
    @After fun closeActivities() {
        compose.mainClock.advanceTimeBy(10_000)
        launched.forEach { it.close() }
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Snapshot.sendApplyNotifications()
        }
    }

    /** Starts the app with a stored session, as after an earlier login. */
    fun launchAs(token: String, name: String, role: String = "USER"): ActivityScenario<MainActivity> {
        SessionStore(ApplicationProvider.getApplicationContext()).apply {
            this.token = token
            userName = name
            userRole = role
        }
        return launch().also { waitFor("Главная") }
    }

    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun gone(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Clicks the clickable node with that text once it shows, scrolled into its list's view. A scroll
     * runs on the test dispatcher, which moves only between the test's checks, so performScrollTo,
     * which waits for its own scroll, would loop for ever: here each check scrolls one step.
     */
    fun click(text: String): SemanticsNodeInteraction {
        val node = hasText(text) and hasClickAction()
        compose.waitUntil(15_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(15_000) {
            val target = compose.onNode(node).fetchSemanticsNode().run { Rect(positionInRoot, size.toSize()) }
            val list = compose.onNode(node).onAncestors().filter(hasScrollAction())
            val view = list.fetchSemanticsNodes().firstOrNull()?.boundsInRoot ?: return@waitUntil true
            val step = maxOf(0f, target.bottom - view.bottom) + minOf(0f, target.top - view.top)
            if (step != 0f) {
                list.onFirst().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, step) }
                compose.waitForIdle()
            }
            step == 0f
        }
        return compose.onNode(node).performClick()
    }

    fun type(label: String, value: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(value)
}
