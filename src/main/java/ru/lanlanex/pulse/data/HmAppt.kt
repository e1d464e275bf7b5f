/*
 * Required id, title, date strings; time, who and type nullable.
 */
package ru.lanlanex.pulse.data

data class HmAppt(
    val id: String,
    val title: String,
    val date: String,
    val time: String?,
    val who: String?,
    val type: String?
)
