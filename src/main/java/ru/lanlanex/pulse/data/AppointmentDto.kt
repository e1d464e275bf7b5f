/*
 * Holds one appointment; only title and date are required, and the other fields may be null.
 */
package ru.lanlanex.pulse.data

data class AppointmentDto(
    val id: String?,
    val title: String,
    val date: String,
    val time: String?,
    val who: String?,
)
