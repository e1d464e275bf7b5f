/*
 * Holds one document record; only id is non-null, all other fields nullable.
 */
package ru.lanlanex.pulse.data

data class DocumentDto(
    val id: String,
    val title: String?,
    val fileName: String?,
    val status: String?,
    val errorMessage: String?,
    val takenAt: String?,
    val createdAt: String?,
    val labCount: Int?,
    val aiSummary: String?
)
