package ru.lanlanex.pulse.ui.health

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmIndicator

// Selects the indicator, or clears the selection when it is already selected
internal class IndicatorToggleAction(
    private val vm: PulseViewModel,
    private val selected: HmIndicator?,
    private val ind: HmIndicator,
) : () -> Unit {
    override fun invoke() {
        // Compared by id, so another instance with the same id still clears the selection.
        vm.selectIndicator(
            if (selected?.id != ind.id) {
                ind
            } else {
                null
            }
        )
    }
}
