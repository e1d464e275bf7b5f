/*
 * Adapts a per-DocumentDto key lambda into an index-based one by reading the item from items by
 * index.
 */
package ru.lanlanex.pulse.ui.medcard

import ru.lanlanex.pulse.data.DocumentDto

private class ItemKeyFunction(
    private val key: (DocumentDto) -> Any,
    private val items: List<DocumentDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
