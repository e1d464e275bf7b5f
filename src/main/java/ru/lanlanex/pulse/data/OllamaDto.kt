/*
 * Reports an ok flag, which is never null, and an optional model name.
 */
package ru.lanlanex.pulse.data

data class OllamaDto(val ok: Boolean, val model: String?)
