/*
 * Wraps a base comparator and orders indicators by name only when base reports them equal.
 */
package ru.lanlanex.pulse.ui.health

import ru.lanlanex.pulse.data.HmIndicator

/** При равенстве базового критерия — порядок по имени. */
class NameTieBreaker(private val base: Comparator<HmIndicator>) : Comparator<HmIndicator> {
    override fun compare(a: HmIndicator, b: HmIndicator): Int {
        val r = base.compare(a, b)
        return if (r != 0) r else compareValues(a.name, b.name)
    }
}
