/*
 * Maps an index to the content type the given function gives for that appointment.
 */
package ru.lanlanex.pulse.ui.medcard

import ru.lanlanex.pulse.data.HmAppt

internal class ApptItemContentType(
    private val contentType: (HmAppt) -> Any?,
    private val items: List<HmAppt>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
