/*
 * Renders three fixed tabs, «Лекарства», «Назначено» and «Материалы», at indices 0, 1 and 2, each
 * label cut to one line with an ellipsis. A click writes that tab's index into the shared
 * MutableIntState. Because every tab compares against that same value, exactly one tab is selected
 * for values 0 to 2, and none otherwise.
 */
package ru.lanlanex.pulse.ui.medcard

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.style.TextOverflow

internal class MedcardTabsContent(
    private val tab: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Всегда одинаковые 3 вкладки; пустое содержимое показывает сама вкладка.
        Tab(selected = tab.intValue == 0, onClick = { tab.intValue = 0 },
            text = { Text("Лекарства", maxLines = 1, overflow = TextOverflow.Ellipsis) })
        Tab(selected = tab.intValue == 1, onClick = { tab.intValue = 1 },
            text = { Text("Назначено", maxLines = 1, overflow = TextOverflow.Ellipsis) })
        Tab(selected = tab.intValue == 2, onClick = { tab.intValue = 2 },
            text = { Text("Материалы", maxLines = 1, overflow = TextOverflow.Ellipsis) })
    }
}
