/*
 * A callback object that asks the view model to mark the captured user as not approved, by the
 * user's id.
 */
package ru.lanlanex.pulse.ui.admin

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.AdminUserDto

internal class RejectUserAction(
    private val vm: PulseViewModel,
    private val user: AdminUserDto,
) : () -> Unit {
    override fun invoke() {
        vm.setUserApproval(user.id, false)
    }
}
