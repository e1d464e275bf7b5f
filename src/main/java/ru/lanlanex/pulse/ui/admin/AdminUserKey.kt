/*
 * Turns a per-user key function into an index lookup over the given list. An out-of-range index
 * throws.
 */
package ru.lanlanex.pulse.ui.admin

import ru.lanlanex.pulse.data.AdminUserDto

internal class AdminUserKey(
    private val key: (AdminUserDto) -> Any,
    private val items: List<AdminUserDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
