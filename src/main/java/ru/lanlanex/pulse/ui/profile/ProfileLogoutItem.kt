/*
 * Shows a full-width coral logout button as a lazy-list item. A click first calls vm.logout() and
 * then passes control to the caller's onLogout callback.
 */
package ru.lanlanex.pulse.ui.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.ui.theme.Coral
import ru.lanlanex.pulse.ui.theme.NavyDeep

/**
 * Выход: vm.logout(), затем onLogout.
 */
@Stable
class ProfileLogoutItem(
    private val vm: PulseViewModel,
    private val onLogout: () -> Unit
) {
    /**
     * The LazyItemScope receiver means this can only be called inside a LazyColumn or LazyRow item
     * block.
     */
    @Composable fun LazyItemScope.Content() {
        // onLogout runs only after vm.logout() returns, so any navigation the caller does comes
        // after the view model's logout call.
        Button(
            onClick = {
                vm.logout()
                onLogout()
            },
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Coral, contentColor = NavyDeep),
            content = { ProfileLogoutBtnText() }
        )
    }
}
