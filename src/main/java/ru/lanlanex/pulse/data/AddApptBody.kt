/*
 * Only title and date are required; type defaults to "visit", others null.
 */
package ru.lanlanex.pulse.data

data class AddApptBody(
    val title: String,
    val date: String,
    val time: String? = null,
    val who: String? = null,
    val type: String? = "visit"
)
