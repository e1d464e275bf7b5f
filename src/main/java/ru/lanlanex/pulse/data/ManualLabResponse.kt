/*
 * Carries back a created lab entry; every field may be null.
 */
package ru.lanlanex.pulse.data

data class ManualLabResponse(val id: String?, val nameRaw: String?, val value: Double?)
