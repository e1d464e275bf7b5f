/*
 * Groups the profile, indicators, medications, appointments, recommendations, ollama status and
 * organ scores into one snapshot.
 */
package ru.lanlanex.pulse.data

data class HmSnapshot(
    val profile: HmProfile?,
    val healthScore: Double? = null,        // сводная оценка (иногда бывает null/отсутствует)
    val indicators: List<HmIndicator>?,
    val meds: List<HmMed>?,
    val appts: List<HmAppt>?,
    val recs: List<String>?,
    val ollama: OllamaDto?,
    val canControl: Boolean?,
    val organScores: List<OrganScore>?,
)
