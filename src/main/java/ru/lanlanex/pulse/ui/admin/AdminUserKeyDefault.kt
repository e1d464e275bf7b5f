/*
 * A user-to-value function that ignores its argument and always returns null.
 */
package ru.lanlanex.pulse.ui.admin

import ru.lanlanex.pulse.data.AdminUserDto

internal object AdminUserKeyDefault : (AdminUserDto) -> Nothing? {
    override fun invoke(user: AdminUserDto): Nothing? = null
}
