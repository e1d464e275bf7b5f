/*
 * Renders the header row of the health analyses list: a bold title, a caption with the snapshot's
 * indicator count, and a "+" button on the right. The button only writes true into the shared
 * showAdd state, and whatever reads that state reacts to it, so this item has no dialog logic of
 * its own. Whether the button appears is recomputed on each recomposition from canControl and
 * vm.isOffline.
 */
package ru.lanlanex.pulse.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmSnapshot
import ru.lanlanex.pulse.ui.theme.teal

/**
 * All inputs are fixed at construction, but showAdd is a MutableState owned by the caller, so a
 * write here reaches every composable that reads the same instance.
 */
internal class HealthAnalysisHeaderItem(
    private val canControl: Boolean,
    private val vm: PulseViewModel,
    private val snap: HmSnapshot?,
    private val showAdd: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // SpaceBetween puts the title column at the start and the button at the end; with no
        // button the column sits alone at the start. The count falls back to 0 when snap or its
        // indicator list is null, so a null snapshot shows "0 показателей".
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            content = {
                Column(
                    content = {
                        Text(
                            text = "Анализы",
                            style = MaterialTheme
                                .typography
                                .headlineSmall,
                            fontWeight = FontWeight
                                .Bold,
                            color = teal
                        )
                        Text(
                            text = "${ (snap?.indicators?.size ?: 0) } показателей · тап для графика",
                            style = MaterialTheme
                                .typography
                                .bodySmall,
                            color = MaterialTheme
                                .colorScheme
                                .onBackground
                                .copy(
                                    alpha = 0.55f
                                )
                        )
                    }
                )
                // Adding entries is only offered when control is allowed and the app is online
                if (canControl && !vm.isOffline) {
                    TextButton(
                        onClick = {
                            showAdd.value = true
                        },
                        content = {
                            Text(text = "+")
                        }
                    )
                }
            }
        )
    }
}
