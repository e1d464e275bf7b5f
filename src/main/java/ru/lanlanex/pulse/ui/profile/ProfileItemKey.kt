/*
 * Maps an index to the key function's result for that item.
 */
package ru.lanlanex.pulse.ui.profile

public class ProfileItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    public override operator fun invoke(index: Int) = key(items[index])
}
