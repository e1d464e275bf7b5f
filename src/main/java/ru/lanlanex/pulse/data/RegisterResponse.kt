/*
 * Registration reply. Every field is nullable, so absent keys read as null.
 */
package ru.lanlanex.pulse.data

data class RegisterResponse(
    val email: String?,
    val message: String?,
    val error: String?,
    val pendingEmailVerification: Boolean?,
)
