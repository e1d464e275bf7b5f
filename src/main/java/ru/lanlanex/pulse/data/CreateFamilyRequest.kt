/*
 * Names a new family member, with a relation that defaults to null when left out.
 */
package ru.lanlanex.pulse.data

data class CreateFamilyRequest(
    val name: String,
    val relation: String? = null,
)
