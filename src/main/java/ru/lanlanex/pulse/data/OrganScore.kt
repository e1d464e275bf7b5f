/*
 * Holds one labeled score with total and abnormal counts; every field may be null.
 */
package ru.lanlanex.pulse.data

data class OrganScore(
    val id: String?,
    val label: String?,
    val score: Double?,
    val total: Int?,
    val abnormal: Int?
)
