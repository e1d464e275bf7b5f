/*
 * Pairs a file name with an error message; both may be null.
 */
package ru.lanlanex.pulse.data

data class SkippedUploadDto(
    val fileName: String?,
    val error: String?,
)
