// The start (not a test: its name is not one that the plain test run picks up). Runs the app's
// MainActivity under Robolectric, its host here, against the server replacement on 127.0.0.1, waits
// for the first screen after the splash and prints its text. On x86_64 Robolectric's native
// graphics also draw the window into target/pulse-start.png (there is no aarch64 library for it).
//   mvn -q test -Dtest=PulseLauncher [-Dpulse.admin.email=… -Dpulse.admin.password=…]
package ru.lanlanex.pulse.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import ru.lanlanex.pulse.MainActivity

@RunWith(PulseLauncher.Runner::class)
class PulseLauncher {
    /** Robolectric's runner, with native graphics where its library exists (x86_64). */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        companion object {
            init {
                if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
        }
    }

    @get:Rule(order = 0) val env = PulseServerRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test fun start() {
        println("Server replacement: ${env.server.url} (admin ${env.adminEmail} / ${env.adminPassword})")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(30_000) {
                listOf("Войти", "Главная").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
            }
            val texts = mutableListOf<String>()
            fun collect(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
                node.children.forEach(::collect)
            }
            collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            println("Screen after the splash:\n" + texts.joinToString("\n") { "  $it" })
            if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File("target/pulse-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Window drawn into target/pulse-start.png")
                }
            }
        }
    }
}
