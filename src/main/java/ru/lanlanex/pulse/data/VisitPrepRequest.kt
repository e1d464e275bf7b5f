/*
 * Carries an optional appointmentId, which is null when not given.
 */
package ru.lanlanex.pulse.data

data class VisitPrepRequest(val appointmentId: String? = null)
