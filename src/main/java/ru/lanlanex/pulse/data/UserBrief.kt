/*
 * Holds a name and an email, either of which may be null.
 */
package ru.lanlanex.pulse.data

data class UserBrief(val name: String?, val email: String?)
