/*
 * Maps a lazy-list index to the content type of the indicator at that index.
 */
package ru.lanlanex.pulse.ui.health

import ru.lanlanex.pulse.data.HmIndicator

class ItemContentTypeLookup(
    private val contentType: ((HmIndicator) -> Any?),
    private val items: List<HmIndicator>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}
