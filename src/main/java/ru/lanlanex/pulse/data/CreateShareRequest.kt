/*
 * Sets a share lifetime in hours, 72 unless another value is given, plus an optional label.
 */
package ru.lanlanex.pulse.data

data class CreateShareRequest(
    val expiresInHours: Int = 72,
    val label: String? = null,
)
