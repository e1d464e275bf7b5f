package ru.lanlanex.pulse.ui.profile

public class ProfileItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Maps a list index to that item's key. The index must lie within items.
     */
    public override operator fun invoke(index: Int) = key(items[index])
}
