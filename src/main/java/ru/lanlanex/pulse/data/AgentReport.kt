/*
 * Bundles a list of insights with totals, generation time and an optional narrative.
 */
package ru.lanlanex.pulse.data

data class AgentReport(
    val v: Int?,
    val generatedAt: String?,
    val total: Int?,
    val abnormal: Int?,
    val insights: List<AgentInsight>?,
    /** AI-нарратив; может отсутствовать (null). */
    val ai: AgentNarrative?,
)
