/*
 * Immutable record of a named numeric value with an optional unit and status.
 */
package ru.lanlanex.pulse.data

data class AbnormalDto(
    val name: String,
    val value: Double,
    val unit: String?,
    val status: String?
)
