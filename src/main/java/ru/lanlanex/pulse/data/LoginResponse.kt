/*
 * Bundles a non-null token, its expiresIn value and the user record.
 */
package ru.lanlanex.pulse.data

data class LoginResponse(val token: String, val expiresIn: Long, val user: UserDto)
