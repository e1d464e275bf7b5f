/*
 * Groups aiSummary, patient, a VisitAppt, questions and VisitAbnormal entries, any of which may be
 * null.
 */
package ru.lanlanex.pulse.data

data class VisitPrepResponse(
    val aiSummary: String?,
    val patient: String?,
    val appointment: VisitAppt?,
    val questions: List<String>?,
    val abnormal: List<VisitAbnormal>?,
)
