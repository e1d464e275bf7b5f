package ru.lanlanex.pulse.data

/** DTOs — поля опциональные. */
data class AdminSummaryDto(
    val totalUsers: Int?,
    val pendingApprovals: Int?,
    val documents: Int?,
    val labResults: Int?
)
