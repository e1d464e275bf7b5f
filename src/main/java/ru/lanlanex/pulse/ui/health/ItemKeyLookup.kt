/*
 * Maps a lazy-list index to the key of the indicator at that index.
 */
package ru.lanlanex.pulse.ui.health

import ru.lanlanex.pulse.data.HmIndicator

class ItemKeyLookup(
    private val key: ((HmIndicator) -> Any),
    private val items: List<HmIndicator>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])

}
