/*
 * A content-type function that ignores its item and always returns null.
 */
package ru.lanlanex.pulse.ui.medcard

internal object MedNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
