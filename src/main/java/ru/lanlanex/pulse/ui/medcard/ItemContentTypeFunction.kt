/*
 * Adapts a per-DocumentDto contentType lambda into an index-based one by looking up the item in
 * items.
 */
package ru.lanlanex.pulse.ui.medcard

import ru.lanlanex.pulse.data.DocumentDto

private class ItemContentTypeFunction(
    private val contentType: (DocumentDto) -> Any?,
    private val items: List<DocumentDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
