/*
 * Holds an appointment's title, who, date and time, each nullable.
 */
package ru.lanlanex.pulse.data

data class VisitAppt(
    val title: String?,
    val who: String?,
    val date: String?,
    val time: String?,
)
