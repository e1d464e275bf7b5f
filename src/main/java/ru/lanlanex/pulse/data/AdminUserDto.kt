/*
 * Holds one user account record with its role, approval state and optional related counts.
 */
package ru.lanlanex.pulse.data

data class AdminUserDto(
    val id: String,
    val email: String,
    val name: String?,
    val role: String,
    val approved: Boolean,
    val approvedAt: String?,
    val createdAt: String?,
    val _count: AdminUserCounts?,
)
