/*
 * Required name and relation plus nullable member id and stats.
 */
package ru.lanlanex.pulse.data

data class FamilyCard(
    val familyMemberId: String?,
    val name: String,
    val relation: String,
    val stats: StatsDto?
)
