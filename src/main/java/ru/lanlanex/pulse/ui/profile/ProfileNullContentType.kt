/*
 * Content-type function that ignores its argument and always returns null.
 */
package ru.lanlanex.pulse.ui.profile

public object ProfileNullContentType : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?) = null
}
