/*
 * User reference where only id is required; email and name may be null.
 */
package ru.lanlanex.pulse.data

data class AdminAuditUser(
    val id: String,
    val email: String?,
    val name: String?
)
