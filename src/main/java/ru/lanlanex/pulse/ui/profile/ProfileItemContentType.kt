/*
 * Adapts a per-item content-type function to an index-based lookup over items.
 */
package ru.lanlanex.pulse.ui.profile

public class ProfileItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(it: Int) = contentType(items[it])
}
