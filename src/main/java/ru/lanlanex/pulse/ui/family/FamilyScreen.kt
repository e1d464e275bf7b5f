/*
 * Lists family members for the Pulse view model and lets the user pick or add one. A one-time load
 * and pull-to-refresh both call vm.loadFamilyOverview(), and the list is drawn from
 * vm.familyCards, vm.activeFamilyId, vm.error and vm.loading, so the view model owns all shared
 * data. Tapping a card calls vm.selectFamily and then onFamilySelected. The add dialog keeps its
 * own local text state, sends it to vm.addFamilyMember, and closes only when that call reports
 * success.
 */
package ru.lanlanex.pulse.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.FamilyCard
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.teal

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FamilyScreen(
    vm: PulseViewModel,
    padding: PaddingValues,
    onFamilySelected: () -> Unit = {}
) {
    // The key is the constant Unit, so the load starts once when the screen enters composition and
    // is not repeated on recomposition; later reloads come only from pull-to-refresh.
    LaunchedEffect(Unit) { vm.loadFamilyOverview() }

    // These three values are remembered at screen level, not inside the dialog, and nothing here
    // clears name or relation, so text typed earlier is still there when the dialog is reopened.
    var showAdd by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var relation by remember { mutableStateOf("") }

    // The refresh indicator follows vm.loading instead of a local flag, so it shows whenever the
    // view model reports loading, whoever started the load.
    PullToRefreshBox(
        isRefreshing = vm.loading,
        onRefresh = { vm.loadFamilyOverview() },
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The header item holds the add button and the error text, so both scroll with the
            // cards; the error line appears only while vm.error is non-null.
            item {
                Button(
                    onClick = { showAdd = true },
                    colors = ButtonDefaults.buttonColors(containerColor = teal),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Добавить члена семьи", color = Color.Black, fontWeight = FontWeight.SemiBold) }
                vm.error?.let { Text(it, color = coral, modifier = Modifier.padding(top = 8.dp)) }
            }
            // A card is marked selected when its familyMemberId equals vm.activeFamilyId. On
            // click, the view model is updated before onFamilySelected runs, so the caller's
            // callback runs after the new id has been set.
            items(vm.familyCards) { card ->
                FamilyCardRow(
                    card = card,
                    selected = vm.activeFamilyId == card.familyMemberId,
                    onClick = {
                        vm.selectFamily(card.familyMemberId)
                        onFamilySelected()
                    }
                )
            }
        }
    }

    // Confirm stays disabled until both fields hold a non-whitespace character; for example, a
    // name of "  " keeps it off. If the add callback gets false, showAdd stays true, so the dialog
    // remains open with the entered text for another try.
    if (showAdd) {
        AlertDialog(
            onDismissRequest = { showAdd = false },
            confirmButton = {
                Button(
                    enabled = name.isNotBlank() && relation.isNotBlank(),
                    onClick = {
                        vm.addFamilyMember(name, relation) { ok -> if (ok) showAdd = false }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = teal)
                ) { Text("Создать", color = Color.Black) }
            },
            dismissButton = { TextButton(onClick = { showAdd = false }) { Text("Отмена") } },
            title = { Text("Новый член семьи") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text("Имя") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = relation,
                        onValueChange = { relation = it },
                        label = { Text("Отношение (мама, партнёр…)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        )
    }
}

@Composable
private fun FamilyCardRow(
    card: FamilyCard,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The CompositionLocal is read here during composition because the clickable lambda is not
    // composable and cannot read it itself.
    val haptic = LocalHapticFeedback.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) teal.copy(alpha = 0.18f) else cardBg)
            .clickable {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onClick()
            }
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(card.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
            if (selected) {
                Text(
                    "активен",
                    color = teal,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        Text(
            card.relation,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            style = MaterialTheme.typography.labelSmall
        )
        Row(
            modifier = Modifier.padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // stats may be null, and each count then falls back to 0. For the last chip, abnormal
            // = 3 shows "⚠ 3" in coral, while null or 0 shows "✓ норма" in teal.
            StatChip("📄 ${card.stats?.documents ?: 0}")
            StatChip("💊 ${card.stats?.medsCount ?: 0}")
            val abn = card.stats?.abnormal ?: 0
            if (abn > 0) StatChip("⚠ $abn", coral) else StatChip("✓ норма", teal)
        }
        // The hint text changes with selection, so the selected card says its profile home is open
        // instead of inviting a tap.
        Text(
            text = if (selected) "Открыта главная этого профиля"
                else "Нажмите — открыть главную профиля",
            modifier = Modifier.padding(top = 8.dp),
            color = teal.copy(alpha = 0.7f),
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * The default colour reads MaterialTheme when StatChip is called, so a chip without an explicit
 * colour uses the current theme's onSurface at 75% alpha.
 */
@Composable
private fun StatChip(text: String, color: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f)) {
    Text(text, color = color, style = MaterialTheme.typography.labelMedium)
}
