/*
 * Builds the lazy-list row for the user at one index and passes approve, reject and password-reset
 * callbacks into UserRow.
 */
package ru.lanlanex.pulse.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.AdminUserDto

@Composable
internal fun LazyItemScope.AdminUserItem(
    items: List<AdminUserDto>,
    index: Int,
    vm: PulseViewModel,
    pwdUser: MutableState<AdminUserDto?>,
    pwd: MutableState<String>,
) {
    val u = items[index]
    // remember builds a new action object only when its keys change. The approve and reject
    // actions follow vm and u, while the reset action is rebuilt only when u changes.
    val onApprove: () -> Unit = remember(vm, u) { ApproveUserAction(vm, u) }
    val onReject: () -> Unit = remember(vm, u) { RejectUserAction(vm, u) }
    val onReset: () -> Unit = remember(u) { ResetPasswordAction(u, pwdUser, pwd) }
    UserRow(u, onApprove, onReject, onReset)
}
