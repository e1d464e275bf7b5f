package ru.lanlanex.pulse.data

/** AI-нарратив по аналитике. Необязателен. */
data class AgentNarrative(
    val summary: String?,
    val attention: List<String>?,
    val disclaimer: String?,
)
