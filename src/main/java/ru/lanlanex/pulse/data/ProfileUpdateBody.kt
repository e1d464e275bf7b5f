/*
 * Holds the profile fields minus familyId, each defaulting to null, so a caller can name only the
 * fields it sets by argument.
 */
package ru.lanlanex.pulse.data

data class ProfileUpdateBody(
    val name: String? = null, val birthDate: String? = null, val sex: String? = null,
    val bloodType: String? = null, val allergies: String? = null, val chronicNotes: String? = null,
    val doctorName: String? = null, val doctorPhone: String? = null,
    val notifyEnabled: Boolean? = null, val telegramChatId: String? = null,
    val emailReminders: Boolean? = null
)
