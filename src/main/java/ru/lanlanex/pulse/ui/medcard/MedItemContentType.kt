/*
 * Maps an index to the content type the given function gives for that medication.
 */
package ru.lanlanex.pulse.ui.medcard

import ru.lanlanex.pulse.data.HmMed

internal class MedItemContentType(
    private val contentType: (HmMed) -> Any?,
    private val items: List<HmMed>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
