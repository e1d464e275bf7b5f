/*
 * Pairs a role string with its message text, and neither may be null.
 */
package ru.lanlanex.pulse.data

data class ChatMessage(
    val role: String,
    val content: String,
)
