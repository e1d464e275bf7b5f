/*
 * Picks the inner content of the save button from vm.profileBusy: a small spinner while a save is
 * running, otherwise the label.
 */
package ru.lanlanex.pulse.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.ui.theme.NavyDeep

/** Слот 'Сохранить профиль': спиннер во время сохранения, иначе подпись. */
@Stable
class ProfileSaveButtonContent(private val vm: PulseViewModel) {
    /**
     * The RowScope receiver matches Button's content slot, which ProfileSaveItem fills through
     * with(...).
     */
    @Composable fun RowScope.Content() {
        if (vm.profileBusy) CircularProgressIndicator(color = NavyDeep, strokeWidth = 2.dp)
        else Text("Сохранить профиль")
    }
}
