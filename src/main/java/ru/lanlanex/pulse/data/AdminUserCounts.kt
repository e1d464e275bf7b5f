/*
 * Two nullable counts, documents and lab results, with no defaults.
 */
package ru.lanlanex.pulse.data

data class AdminUserCounts(
    val documents: Int?,
    val labResults: Int?
)
