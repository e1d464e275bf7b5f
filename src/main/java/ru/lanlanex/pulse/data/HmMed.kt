/*
 * Holds one medication entry; every field except id and name may be null.
 */
package ru.lanlanex.pulse.data

data class HmMed(val id: String, val name: String, val dose: String?, val times: List<String>?, val note: String?, val takenToday: List<String>?)
