/*
 * Shows two filter chips that switch one boolean state owned by the caller between two choices.
 */
package ru.lanlanex.pulse.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

@Composable
internal fun AdminFilterChips(filterPending: MutableState<Boolean>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Both chips read the same flag, so exactly one is selected at a time: true selects
        // "awaiting" and false selects "all others". Clicking the chip that is already selected
        // writes the same value again.
        FilterChip(selected = filterPending.value, onClick = { filterPending.value = true }, label = { Text("Ожидают") })
        FilterChip(selected = !filterPending.value, onClick = { filterPending.value = false }, label = { Text("Все остальные") })
    }
}
