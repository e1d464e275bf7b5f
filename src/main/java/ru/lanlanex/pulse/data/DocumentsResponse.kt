/*
 * Pairs a DocumentDto list and total count; either may be null.
 */
package ru.lanlanex.pulse.data

data class DocumentsResponse(val documents: List<DocumentDto>?, val total: Int?)
