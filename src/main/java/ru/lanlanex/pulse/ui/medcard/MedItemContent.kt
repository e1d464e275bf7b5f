package ru.lanlanex.pulse.ui.medcard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmMed

/**
 * Builds one medication card for each index into the shared items list.
 */
internal class MedItemContent(
    private val items: List<HmMed>,
    private val canControl: Boolean,
    private val vm: PulseViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val med = items[index]

        // Handlers are kept across recompositions as long as the view model and item stay the same.
        val onSelect = remember(vm, med) { DoseToggleAction(vm, med) }
        // Without control rights no remove handler is created, so MedCard receives null for
        // onRemove.
        val onRemove = if (canControl) remember(vm, med) { RemoveMedicationAction(vm, med) } else null
        MedCard(med, canControl, onSelect, onRemove)
    }
}
