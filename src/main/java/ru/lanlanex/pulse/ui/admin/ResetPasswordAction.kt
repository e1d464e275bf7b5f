/*
 * A callback that makes a user the target of a password reset by writing that user into shared
 * state the caller observes.
 */
package ru.lanlanex.pulse.ui.admin

import androidx.compose.runtime.MutableState
import ru.lanlanex.pulse.data.AdminUserDto

internal class ResetPasswordAction(
    private val user: AdminUserDto,
    private val pwdUser: MutableState<AdminUserDto?>,
    private val pwd: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pwdUser.value = user
        // Clears any text left from an earlier reset, so each new entry starts empty.
        pwd.value = ""
    }
}
