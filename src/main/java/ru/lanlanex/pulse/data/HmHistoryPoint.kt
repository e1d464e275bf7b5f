/*
 * Pairs string d with Double v; neither field is nullable.
 */
package ru.lanlanex.pulse.data

data class HmHistoryPoint(val d: String, val v: Double)
