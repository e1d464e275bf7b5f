/*
 * Emits two tabs bound to a shared integer state: index 0 shows all users and index 1 shows users
 * awaiting approval.
 */
package ru.lanlanex.pulse.ui.admin

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun AdminTabsContent(tab: MutableIntState) {
    // If the state holds any value other than 0 or 1, neither tab appears selected.
    Tab(selected = tab.intValue == 0, onClick = { tab.intValue = 0 }, text = { Text("Все пользователи") })
    Tab(selected = tab.intValue == 1, onClick = { tab.intValue = 1 }, text = { Text("На одобрении") })
}
