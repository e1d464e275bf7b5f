/*
 * Lazy-list item showing an empty-medications hint; when canControl is true, the text also points
 * to the «+ Добавить» button.
 */
package ru.lanlanex.pulse.ui.medcard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyMedsItem(
    private val canControl: Boolean,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        EmptyHint(if (canControl) "Нет лекарств — нажмите «+ Добавить»" else "Нет лекарств")
    }
}
