/*
 * Gathers every upload reply field as nullable with null defaults, so a reply may fill any subset,
 * such as documents and skipped, or only error.
 */
package ru.lanlanex.pulse.data

data class UploadResponse(
    val documents: List<UploadedDocumentDto>? = null,
    val skipped: List<SkippedUploadDto>? = null,
    val count: Int? = null,
    val error: String? = null,
    val id: String? = null,
    val ok: Boolean? = null,
    val status: String? = null
)
