/*
 * Maps an index to the key the given function computes for that appointment.
 */
package ru.lanlanex.pulse.ui.medcard

import ru.lanlanex.pulse.data.HmAppt

internal class ApptItemKey(
    private val key: (HmAppt) -> Any?,
    private val items: List<HmAppt>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
