/*
 * Groups startup data: user, family and its members, health score, stats, next appointment,
 * abnormal items and model status; every field may be null.
 */
package ru.lanlanex.pulse.data

data class BootstrapResponse(
    val user: UserBrief?,
    val familyId: String?,
    val activeFamily: FamilyMemberDto?,
    val familyMembers: List<FamilyMemberDto>?,
    val healthScore: Double? = null,
    val stats: StatsDto?,
    val nextAppointment: AppointmentDto?,
    val topAbnormal: List<AbnormalDto>?,
    val ollama: OllamaDto?,
)
