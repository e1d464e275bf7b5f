/*
 * Draws the button that saves a manually entered lab result: it parses the text fields, passes
 * them to vm.addManualLab, then closes the add form and clears the inputs.
 */
package ru.lanlanex.pulse.ui.health

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.lanlanex.pulse.PulseViewModel

internal class SaveLabButton(
    private val vm: PulseViewModel,
    private val labValue: MutableState<String>,
    private val labName: MutableState<String>,
    private val labUnit: MutableState<String>,
    private val labRefMin: MutableState<String>,
    private val labRefMax: MutableState<String>,
    private val labDate: MutableState<String>,
    private val showAdd: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Button(
            onClick = remember(vm) {
                // Keyed on vm only; the lambda holds the MutableState objects and reads their
                // values at click time.
                onClick@{
                    // Commas become dots, so "5,4" parses as 5.4; an unparsable value returns
                    // early, saving nothing and leaving the form open.
                    val v =
                        labValue.value.replace(',', '.').toDoubleOrNull() ?: return@onClick
                    vm.addManualLab(
                        name = labName.value,
                        value = v,
                        unit = labUnit.value,
                        refMin = labRefMin.value.replace(',', '.').toDoubleOrNull(),
                        refMax = labRefMax.value.replace(',', '.').toDoubleOrNull(),
                        takenAt = labDate.value
                    )
                    showAdd.value = false
                    labName.value = ""
                    labValue.value = ""
                    labUnit.value = ""
                    labRefMin.value = ""
                    labRefMax.value = ""
                }
            },
            content = SaveLabButtonContent
        )
    }

}
