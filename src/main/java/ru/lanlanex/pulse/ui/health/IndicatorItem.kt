/*
 * Renders one lazy-list row: index i picks an indicator from items, the row is highlighted when
 * its id equals selected's id (never when selected is null), and its placement animates with a
 * bouncy spring when the list reorders.
 */
package ru.lanlanex.pulse.ui.health

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmIndicator

/** Строка индикатора в списке: позиция анимируется через animateItem(). */
class IndicatorItem(
    private val items: List<HmIndicator>,
    private val selected: HmIndicator?,
    private val vm: PulseViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, i: Int) {
        val ind = items[i]
        IndicatorRow(
            ind = ind,
            highlight = selected?.id == ind.id,
            modifier = with(item) {
                // animateItem needs the LazyItemScope receiver.
                Modifier.animateItem(
                    placementSpec = spring(
                        stiffness = Spring.StiffnessMediumLow,
                        dampingRatio = Spring.DampingRatioMediumBouncy
                    )
                )
            },
            onClick = remember(vm, selected, ind) { IndicatorToggleAction(vm, selected, ind) }
        )
    }

}
