/*
 * Callback that toggles the bound HmMed's dose for a given time through PulseViewModel.toggleDose.
 */
package ru.lanlanex.pulse.ui.medcard

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmMed

internal class DoseToggleAction(
    private val vm: PulseViewModel,
    private val med: HmMed,
) : (String) -> Unit {
    override fun invoke(time: String) {
        vm.toggleDose(med.id, time)
    }
}
