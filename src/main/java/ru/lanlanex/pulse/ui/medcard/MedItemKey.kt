/*
 * Maps an index to the key the given function computes for that medication.
 */
package ru.lanlanex.pulse.ui.medcard

import ru.lanlanex.pulse.data.HmMed

internal class MedItemKey(
    private val key: (HmMed) -> Any?,
    private val items: List<HmMed>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
