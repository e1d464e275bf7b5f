/*
 * Holds id and name, both required; relation may be null.
 */
package ru.lanlanex.pulse.data

data class FamilyMemberDto(val id: String, val name: String, val relation: String?)
