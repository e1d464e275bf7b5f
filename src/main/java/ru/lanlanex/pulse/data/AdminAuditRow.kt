/*
 * Audit entry of an admin action; viewedUser may be null.
 */
package ru.lanlanex.pulse.data

data class AdminAuditRow(
    val id: String,
    val adminEmail: String,
    val action: String,
    val createdAt: String,
    val viewedUser: AdminAuditUser?
)
