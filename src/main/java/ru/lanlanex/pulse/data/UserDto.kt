/*
 * Describes a user whose id, email and role are required; only name may be null.
 */
package ru.lanlanex.pulse.data

data class UserDto(
    val id: String,
    val email: String,
    val name: String?,
    val role: String
)
