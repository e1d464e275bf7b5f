/*
 * Puts indicators whose latest value is not "normal" before the rest.
 */
package ru.lanlanex.pulse.ui.health

import ru.lanlanex.pulse.data.HmIndicator
import ru.lanlanex.pulse.ui.components.indicatorStatus

/** Показатели вне нормы — наверх, в норме (или без значений) — вниз. */
class NormalFirstComparator : Comparator<HmIndicator> {
    /**
     * compareValues puts false before true; a missing history or last value counts as normal.
     */
    override fun compare(a: HmIndicator, b: HmIndicator) = compareValues(
        (a.history?.lastOrNull()?.v?.let { indicatorStatus(it, a.low, a.high) } ?: "normal") == "normal",
        (b.history?.lastOrNull()?.v?.let { indicatorStatus(it, b.low, b.high) } ?: "normal") == "normal"
    )
}
