/*
 * Carries optional state changes; every field defaults to null, so callers set only those needed.
 */
package ru.lanlanex.pulse.data

data class StateUpdateBody(
    val toggleDose: ToggleDoseBody? = null,
    val addMed: AddMedBody? = null,
    val addAppt: AddApptBody? = null,
    val removeMed: String? = null,
    val removeAppt: String? = null
)
