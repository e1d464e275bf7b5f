/*
 * Holds summary counts as non-null integers, while the lowMeds name list may be null.
 */
package ru.lanlanex.pulse.data

data class StatsDto(
    val documents: Int,
    val pending: Int,
    val abnormal: Int,
    val medsCount: Int,
    val lowMedsCount: Int,
    val lowMeds: List<String>?
)
