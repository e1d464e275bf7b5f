/*
 * Describes one manually entered lab value; unit and reference bounds default to null.
 */
package ru.lanlanex.pulse.data

data class ManualLabRequest(
    val name: String,
    val value: Double,
    val unit: String? = null,
    val refMin: Double? = null,
    val refMax: Double? = null,
    val takenAt: String,
)
