/*
 * Places InsightsCard in the list and maps a clicked insight id to an indicator in the snapshot;
 * selectIndicator runs only on a match, so an unknown id or a null snapshot is ignored.
 */
package ru.lanlanex.pulse.ui.health

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.AgentReport
import ru.lanlanex.pulse.data.HmSnapshot

internal class InsightsCardItem(
    private val report: AgentReport,
    private val snap: HmSnapshot?,
    private val vm: PulseViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        InsightsCard(
            report = report,
            onInsightClick = { id: String ->
                val ind = snap?.indicators?.find { it.id == id }
                if (ind != null) vm.selectIndicator(ind)
            }
        )
    }
}
