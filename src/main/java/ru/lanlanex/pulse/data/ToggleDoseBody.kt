/*
 * Nested as StateUpdateBody.toggleDose; both medId and time are required, non-null strings.
 */
package ru.lanlanex.pulse.data

data class ToggleDoseBody(
    val medId: String,
    val time: String
)
