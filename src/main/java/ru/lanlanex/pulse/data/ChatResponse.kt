/*
 * Holds a chat reply, an error text and a model name, and any of them may be null.
 */
package ru.lanlanex.pulse.data

data class ChatResponse(
    val reply: String?,
    val error: String?,
    val model: String?,
)
