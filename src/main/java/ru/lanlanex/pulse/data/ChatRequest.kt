/*
 * Wraps a list of chat messages, kept in the order they were given.
 */
package ru.lanlanex.pulse.data

data class ChatRequest(
    val messages: List<ChatMessage>,
)
