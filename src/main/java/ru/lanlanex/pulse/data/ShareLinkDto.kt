/*
 * Share link record whose id is what revokeShare takes in its path.
 */
package ru.lanlanex.pulse.data

data class ShareLinkDto(
    val id: String,
    val token: String,
    val label: String?,
    val expiresAt: String,
    val createdAt: String?,
    val url: String? = null,
)
