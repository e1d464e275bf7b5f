/*
 * Supplies null for every indicator, fitting the (HmIndicator) -> Any? content-type slot.
 */
package ru.lanlanex.pulse.ui.health

import ru.lanlanex.pulse.data.HmIndicator

object NoItemKey : (HmIndicator) -> Any? {
    override fun invoke(item: HmIndicator): Nothing? = null

}
