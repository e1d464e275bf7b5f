package ru.lanlanex.pulse.ui.medcard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmAppt

/**
 * Renders one appointment card per index, with each click passed to a handler that holds
 * visitApptId.
 */
internal class ApptItemContent(
    private val items: List<HmAppt>,
    private val vm: PulseViewModel,
    private val visitApptId: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // visitApptId is not a remember key, so the handler keeps the first state object it was
        // given.
        val appt = items[index]
        // The click handler is kept across recompositions as long as the item and view model stay the same.
        val onClick = remember(appt, vm) { LoadVisitPrepAction(appt, vm, visitApptId) }
        ApptCard(appt, onClick)
    }
}
