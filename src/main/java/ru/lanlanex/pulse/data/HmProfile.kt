/*
 * Holds profile fields, all nullable, so any of them may be absent.
 */
package ru.lanlanex.pulse.data

data class HmProfile(val name: String?, val sex: String?, val relation: String?, val familyId: String?)
