/*
 * Records a named numeric value as a non-null Double, with an optional unit.
 */
package ru.lanlanex.pulse.data

data class VisitAbnormal(val name: String, val value: Double, val unit: String?)
