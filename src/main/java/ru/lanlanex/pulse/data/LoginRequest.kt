package ru.lanlanex.pulse.data

/**
 * Sent by LoginScreen to /api/mobile/login.
 */
data class LoginRequest(val email: String, val password: String)
