/*
 * Renders the medical card screen as a header row, a tab row and a scrolling list whose contents
 * follow the selected tab: medications and appointments come from the snapshot, documents from the
 * view model. The caller owns all the mutable state holders. The tab index is read by the header,
 * the tab row and the list, so changing it switches all three together. The add button only raises
 * the showAddMed or showAddAppt flags. The visit id and the coroutine scope pass straight through
 * to the per-item renderers.
 */
package ru.lanlanex.pulse.ui.medcard

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.HmSnapshot
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.teal

/** Содержимое экрана «Медкарта»: заголовок, вкладки и ленты meds/appts/docs. */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress(
    "LongParameterList",
)
internal class MedcardScreenContent(
    private val snap: HmSnapshot?,
    private val canControl: Boolean,
    private val vm: PulseViewModel,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val tab: MutableIntState,
    private val showAddMed: MutableState<Boolean>,
    private val showAddAppt: MutableState<Boolean>,
    private val visitApptId: MutableState<String?>,
) {
    /**
     * Declared as an extension on BoxScope, so an instance is called as a function inside a Box,
     * for example content().
     */
    @Composable
    operator fun BoxScope.invoke() {
        Column(Modifier.fillMaxSize()) {
            // Заголовок + кнопка добавления записи на вкладках 0 и 1.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Медкарта", color = teal, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                // The add button appears only for users who can control the card, and only on tab
                // 0 or 1; the documents tab never shows it.
                if (canControl && tab.intValue < 2) {
                    // Tab 0 sets showAddMed; any other index reaching this point, which here can
                    // only be 1, sets showAddAppt.
                    TextButton(
                        onClick = { if (tab.intValue == 0) showAddMed.value = true else showAddAppt.value = true },
                    ) { AddButtonLabel() }
                }
            }

            PrimaryTabRow(
                selectedTabIndex = tab.intValue,
                containerColor = cardBg.copy(alpha = 0.4f),
                contentColor = teal,
            ) { MedcardTabsContent(tab)() }

            LazyColumn(
                Modifier.fillMaxSize().padding(horizontal = 20.dp),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Indices outside 0 to 2 match no branch and leave the list empty.
                when (tab.intValue) {
                    0 -> {
                        // A null snapshot is treated as having no medications, so the empty
                        // placeholder is shown rather than nothing.
                        val meds = snap?.meds ?: emptyList()
                        if (meds.isEmpty()) {
                            item { EmptyMedsItem(canControl)(this) }
                        } else {
                            // Items are keyed by id, so Compose keeps each row's state across
                            // reorders; two medications with the same id would make LazyColumn
                            // throw on duplicate keys.
                            items(meds.size, key = { meds[it].id }) { i ->
                                MedItemContent(
                                    meds,
                                    canControl = canControl,
                                    vm = vm,
                                )(this, i)
                            }
                        }
                    }
                    1 -> {
                        // A null snapshot gives an empty list here too, so the empty-visits item
                        // is shown.
                        val appts = snap?.appts ?: emptyList()
                        if (appts.isEmpty()) {
                            item { EmptyVisitsItem(canControl)(this) }
                        } else {
                            items(appts.size, key = { appts[it].id }) { i ->
                                ApptItemContent(appts, vm = vm, visitApptId = visitApptId)(this, i)
                            }
                        }
                    }
                    2 -> {
                        // Documents are read from the view model rather than the snapshot, so this
                        // tab can fill even when snap is null.
                        val docs = vm.documents
                        if (docs.isEmpty()) {
                            item { DocsEmpty() }
                        } else {
                            // The scope and context are handed only to document items; the other
                            // tabs do not use them.
                            items(docs.size, key = { docs[it].id }) { i ->
                                DocumentItemContent(docs, coroutineScope = scope, context = ctx, vm = vm)(this, i)
                            }
                        }
                    }
                }
            }
        }
    }
}
