/*
 * Returns null as the content type for every item given.
 */
package ru.lanlanex.pulse.ui.medcard

private object DefaultContentTypeFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
