/*
 * Only name is required; dose, times list and note default to null.
 */
package ru.lanlanex.pulse.data

data class AddMedBody(
    val name: String,
    val dose: String? = null,
    val times: List<String>? = null,
    val note: String? = null
)
