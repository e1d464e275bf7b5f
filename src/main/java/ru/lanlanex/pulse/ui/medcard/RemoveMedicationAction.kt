/*
 * Callback that removes the bound HmMed by passing its id to PulseViewModel.removeMedication.
 */
package ru.lanlanex.pulse.ui.medcard

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmMed

internal class RemoveMedicationAction(
    private val vm: PulseViewModel,
    private val med: HmMed,
) : () -> Unit {
    override fun invoke() {
        vm.removeMedication(med.id)
    }
}
