/*
 * Carries a user profile's fields, all nullable; only familyId has a default, so callers may leave
 * it out when constructing one.
 */
package ru.lanlanex.pulse.data

data class ProfileDto(
    val name: String?, val birthDate: String?, val sex: String?,
    val bloodType: String?, val allergies: String?, val chronicNotes: String?,
    val doctorName: String?, val doctorPhone: String?, val notifyEnabled: Boolean?,
    val telegramChatId: String?, val emailReminders: Boolean?,
    val familyId: String? = null
)
