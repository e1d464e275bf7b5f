/*
 * Turns a per-user content-type function into an index lookup over the given list. An index
 * outside the list throws IndexOutOfBoundsException.
 */
package ru.lanlanex.pulse.ui.admin

import ru.lanlanex.pulse.data.AdminUserDto

internal class AdminUserContentType(
    private val contentType: (AdminUserDto) -> Any?,
    private val items: List<AdminUserDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
