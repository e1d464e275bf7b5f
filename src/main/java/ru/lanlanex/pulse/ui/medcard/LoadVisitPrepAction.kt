/*
 * Click callback for one HmAppt that records its id in the shared visitApptId state, then requests
 * PulseViewModel.loadVisitPrep for the same id.
 */
package ru.lanlanex.pulse.ui.medcard

import androidx.compose.runtime.MutableState
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmAppt

internal class LoadVisitPrepAction(
    private val appt: HmAppt,
    private val vm: PulseViewModel,
    private val visitApptId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        visitApptId.value = appt.id
        vm.loadVisitPrep(appt.id)
    }
}
