/*
 * Wraps a single nullable ok flag, so null stays distinct from false.
 */
package ru.lanlanex.pulse.data

data class OkResponse(val ok: Boolean?)
