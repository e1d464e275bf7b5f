package ru.lanlanex.pulse.data

/**
 * Sent by RegisterScreen to /api/register; the account then waits for an admin's approval.
 */
data class RegisterRequest(val name: String, val email: String, val password: String)
