/*
 * Lazy-list item showing an empty-visits hint; with canControl true it suggests adding through
 * «+», otherwise it says none are scheduled.
 */
package ru.lanlanex.pulse.ui.medcard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyVisitsItem(
    private val canControl: Boolean,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        EmptyHint(if (canControl) "Нет визитов — добавьте через «+»" else "Нет запланированных визитов")
    }
}
