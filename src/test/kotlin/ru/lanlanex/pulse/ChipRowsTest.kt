package ru.lanlanex.pulse

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * A row of chips wraps rather than squeezing its last chip. Robolectric's legacy graphics measure a
 * label as a few pixels, so the screen here is narrow enough for the chips' own padding to fill a line.
 */
@Config(qualifiers = "w160dp-h1400dp")
class ChipRowsWrapOnANarrowScreenTest : AppTest() {
    private fun showsWhole(label: String) {
        val layouts = mutableListOf<TextLayoutResult>()
        val chip = compose.onNodeWithText(label).apply { performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) } }
        val text = layouts.single()
        assertEquals(label, 1, text.lineCount)
        assertTrue(label, text.size.width >= text.multiParagraph.intrinsics.maxIntrinsicWidth)
        assertTrue(label, chip.getBoundsInRoot().right <= compose.onRoot().getBoundsInRoot().right)
    }

    @Test fun quickActionsAndSexChoiceShowEveryChipWhole() {
        launchAs(account("anna@example.ru", "Анна"), "Анна")
        waitFor("Спросить AI")
        listOf("Сканировать", "Мои анализы", "Спросить AI").forEach(::showsWhole)
        compose.onNodeWithContentDescription("Профиль").performClick()
        waitFor("Другое")
        listOf("Женский", "Мужской", "Другое").forEach(::showsWhole)
    }
}
