/*
 * Element type of UploadResponse.documents; only id is required, while fileName and status may be
 * null.
 */
package ru.lanlanex.pulse.data

data class UploadedDocumentDto(
    val id: String,
    val fileName: String?,
    val status: String?
)
