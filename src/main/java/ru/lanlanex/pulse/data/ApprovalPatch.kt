/*
 * Carries a single true or false approval flag as a one-field update.
 */
package ru.lanlanex.pulse.data

data class ApprovalPatch(val approved: Boolean)
