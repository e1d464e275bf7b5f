/*
 * Hosts the medical card screen and its dialogs for the member selected in the view model. The
 * screen owns small state holders for the chosen section, the two add dialogs and the visit being
 * prepared. It passes them into MedcardScreenContent, which draws inside a pull-to-refresh box,
 * and draws the dialogs itself when their flags are set. Data flows one way: forms call view-model
 * methods, and fresh data comes back through vm.snapshot, vm.loading and vm.visitPrep.
 */
package ru.lanlanex.pulse.ui.medcard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.teal

/**
 * Medical card of the active member: holds the state that MedcardScreenContent shows, the add
 * dialogs, and the preparation of the visit whose id is in visitApptId.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MedcardScreen(vm: PulseViewModel, padding: PaddingValues) {
    // The effect is keyed on the active member, so the card loads on first composition and again
    // on every switch of member.
    LaunchedEffect(vm.activeFamilyId) { vm.loadMedcard() }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // These are passed on as MutableState objects rather than plain values, so the content can
    // change them as well as read them.
    val tab = remember { mutableIntStateOf(0) }
    val showAddMed = remember { mutableStateOf(false) }
    val showAddAppt = remember { mutableStateOf(false) }
    val visitApptId = remember { mutableStateOf<String?>(null) }
    val snap = vm.snapshot
    // A null snapshot makes canControl false.
    val content = MedcardScreenContent(
        snap, snap?.canControl == true, vm, scope, ctx, tab, showAddMed, showAddAppt, visitApptId,
    )

    // The refresh spinner follows vm.loading, and a pull reloads the same data as the effect
    // above.
    PullToRefreshBox(
        isRefreshing = vm.loading,
        onRefresh = { vm.loadMedcard() },
        modifier = Modifier.fillMaxSize().padding(padding),
    ) { with(content) { invoke() } }

    if (showAddMed.value) {
        // Destructuring takes the three field values in label order. The times field starts at
        // «08:00», and its text goes to addMedication as typed.
        FormDialog(
            title = "Новое лекарство",
            labels = listOf("Название", "Дозировка", "Время приёма (8:00, 20:00)"),
            initial = listOf("", "", "08:00"),
            open = showAddMed,
        ) { (name, dose, times) -> vm.addMedication(name, dose, times) }
    }
    if (showAddAppt.value) {
        // The date starts as today's LocalDate, whose toString gives the ISO YYYY-MM-DD form the
        // label asks for. Only the first two fields are required, so time and who can reach
        // addAppointment as empty strings.
        FormDialog(
            title = "Новый визит",
            labels = listOf("Врач или повод", "Дата (ГГГГ-ММ-ДД)", "Время", "Кто ведёт приём"),
            initial = listOf("", LocalDate.now().toString(), "", ""),
            open = showAddAppt,
        ) { (title, date, time, who) -> vm.addAppointment(title, date, time, who) }
    }
    // Closing also clears vm.visitPrep, so the next opening starts from no preparation instead of
    // the previous visit's.
    if (visitApptId.value != null) VisitPrepDialog(vm) { visitApptId.value = null; vm.visitPrep = null }
}

/**
 * A dialog of text fields; "Добавить" needs the first two filled, hands on the values and closes.
 */
@Composable
private fun FormDialog(
    title: String,
    labels: List<String>,
    initial: List<String>,
    open: MutableState<Boolean>,
    onSave: (List<String>) -> Unit,
) {
    // remember runs each time the dialog enters composition, and callers draw it only while open
    // is true, so each opening starts again from initial. labels and initial must be the same
    // length, or values[i] below goes out of range.
    var values by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = { open.value = false },
        confirmButton = {
            TextButton(
                enabled = values.take(2).all { it.isNotBlank() },
                onClick = { onSave(values); open.value = false },
            ) { Text("Добавить") }
        },
        dismissButton = { TextButton({ open.value = false }) { Text("Отмена") } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each edit copies the list and replaces one slot, producing a new List, so the
                // state sees a change and recomposes.
                labels.forEachIndexed { i, label ->
                    OutlinedTextField(
                        values[i],
                        { v -> values = values.toMutableList().also { it[i] = v } },
                        label = { Text(label) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
    )
}

/** The visit's preparation from vm.visitPrep: summary, questions for the doctor, values out of range. */
@Composable
private fun VisitPrepDialog(vm: PulseViewModel, onClose: () -> Unit) {
    val prep = vm.visitPrep
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onClose) { Text("Закрыть") } },
        title = { Text(prep?.appointment?.title ?: "Подготовка к визиту") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The spinner shows next to whatever preparation is already present rather than
                // replacing it.
                if (vm.visitPrepBusy) CircularProgressIndicator(color = teal)
                prep?.appointment?.let { a ->
                    Text(listOfNotNull(a.date, a.time, a.who).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                }
                prep?.aiSummary?.let { Text(it) }
                // Each section header appears only when its list has items.
                if (!prep?.questions.isNullOrEmpty()) {
                    Text("Вопросы врачу", color = teal, fontWeight = FontWeight.SemiBold)
                    prep?.questions?.forEach { Text("• $it") }
                }
                if (!prep?.abnormal.isNullOrEmpty()) {
                    Text("Вне нормы", color = coral, fontWeight = FontWeight.SemiBold)
                    // trim removes the trailing space left when unit is null.
                    prep?.abnormal?.forEach { Text("${it.name}: ${it.value} ${it.unit ?: ""}".trim()) }
                }
            }
        },
    )
}
