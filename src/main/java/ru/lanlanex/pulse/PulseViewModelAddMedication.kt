/*
 * Sends a new medication to the family state through the API and then reloads the snapshot. On
 * success it sets a confirmation message, and on failure it stores a friendly error.
 */
package ru.lanlanex.pulse

import ru.lanlanex.pulse.data.AddMedBody
import ru.lanlanex.pulse.data.StateUpdateBody

internal suspend fun PulseViewModel.addMedicationSteps(
    times: String,
    name: String,
    dose: String,
) {
    try {
        // "08:00, 20:00" splits into "08:00", "", "20:00", and the colon filter drops the empty
        // part; if no part has a colon, 08:00 is sent.
        val timeList = times.split(",", " ")
            .map { it.trim() }
            .filter { it.contains(":") }
        api.api().updateState(
            session.familyId,
            StateUpdateBody(
                addMed = AddMedBody(
                    name = name.trim(),
                    dose = dose.trim(),
                    times = timeList.ifEmpty { listOf("08:00") },
                ),
            ),
        )
        loadSnapshot()
        // The message is set only after both the update and the reload succeed, because an
        // exception from either one skips straight to the catch.
        infoMessage = "Лекарство добавлено"
    } catch (error: Exception) {
        this.error = friendlyError(error)
    }
}
