/*
 * Single-field immutable holder for a password string, with no other fields.
 */
package ru.lanlanex.pulse.data

data class AdminPasswordPatch(val password: String)
