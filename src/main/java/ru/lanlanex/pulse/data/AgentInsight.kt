/*
 * Holds one metric reading with its current value and optional previous value, change, trend and
 * severity.
 */
package ru.lanlanex.pulse.data

data class AgentInsight(
    val id: String,
    val name: String,
    val unit: String?,
    val value: Double,
    val prev: Double?,
    val deltaPct: Double?,
    val trend: String?,
    val status: String?,
    val severity: Int?,
)
