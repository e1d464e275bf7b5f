package ru.lanlanex.pulse.ui.profile

public class ProfileItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Returns the content type of the item at the given index.
     */
    override operator fun invoke(it: Int) = contentType(items[it])
}
