/*
 * Shows a family's health indicators as a pull-to-refresh list and adds an entry dialog for lab
 * results. It reads its state from PulseViewModel (snapshot, selectedIndicator, agentReport,
 * loading) and sends user actions back to it through loadSnapshot, loadInsights, selectIndicator
 * and addLabResult. Rows, the insights card and statusColor all turn a reading into "high", "low"
 * or "normal" through indicatorStatus(value, low, high). That status then picks a colour: coral
 * for high, amber for low, teal otherwise. A private one-argument overload turns the same status
 * into the sort key that puts out-of-range rows first.
 */
package ru.lanlanex.pulse.ui.health

import androidx.compose.animation.animateContentSize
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.AgentReport
import ru.lanlanex.pulse.data.HmIndicator
import ru.lanlanex.pulse.ui.components.ShimmerIndicatorList
import ru.lanlanex.pulse.ui.components.indicatorStatus
import ru.lanlanex.pulse.ui.theme.amber
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.teal

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HealthScreen(vm: PulseViewModel, padding: PaddingValues) {
    // Keyed on activeFamilyId, so both loads run on first composition and again whenever the
    // family changes. Pull-to-refresh reloads only the snapshot, not the insights.
    LaunchedEffect(vm.activeFamilyId) { vm.loadSnapshot(); vm.loadInsights() }
    val snapshot = vm.snapshot
    val selected = vm.selectedIndicator
    // Kept as a State object, not only a delegate, so that HealthAnalysisHeaderItem gets the same
    // state that showAdd reads. A write through it there opens the dialog below.
    val showAddState = remember { mutableStateOf(false) }
    var showAdd by showAddState
    // The form fields survive recomposition but are never reset after saving, so reopening the
    // dialog shows the last entered values.
    var labName by remember { mutableStateOf("") }
    var labValue by remember { mutableStateOf("") }
    var labUnit by remember { mutableStateOf("") }
    var labRefMin by remember { mutableStateOf("") }
    var labRefMax by remember { mutableStateOf("") }
    // The date defaults to today in ISO form (for example 2024-03-05). It is computed once, on
    // first composition.
    var labDate by remember { mutableStateOf(LocalDate.now().toString()) }
    // This is false while no snapshot exists.
    val canControl = snapshot?.canControl == true
    val isLoading = vm.loading

    PullToRefreshBox(
        isRefreshing = isLoading,
        onRefresh = { vm.loadSnapshot() },
        modifier = Modifier.fillMaxSize().padding(padding),
    ) {
        // The shimmer appears only before any snapshot has arrived. During a later refresh the
        // existing list stays visible under the refresh indicator.
        if (snapshot == null && isLoading) {
            ShimmerIndicatorList()
            return@PullToRefreshBox
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { with(HealthAnalysisHeaderItem(canControl, vm, snapshot, showAddState)) { Content() } }
            val report = vm.agentReport
            // Clicking an insight looks up the indicator with the same id in the current snapshot.
            // If there is no match, the selection does not change.
            if (report != null && !report.insights.isNullOrEmpty()) {
                item {
                    InsightsCard(report) { id ->
                        snapshot?.indicators?.firstOrNull { it.id == id }?.let { vm.selectIndicator(it) }
                    }
                }
            }
            // The detail item needs at least two history points. A selected indicator with zero or
            // one point shows no detail, only its highlighted row.
            if (selected != null && (selected.history?.size ?: 0) >= 2) {
                item {
                    with(IndicatorDetailItem(selected)) { Content() }
                }
            }
            // Out-of-range indicators first
            val sorted = (snapshot?.indicators ?: emptyList())
                .sortedWith(compareBy<HmIndicator> { indicatorStatus(it) }.thenBy { it.name })
            // This is empty both when the snapshot is null and when it has no indicators.
            if (sorted.isEmpty()) {
                item { NoIndicatorsHint() }
            } else {
                // Rows are ordered by the private status key and then by name. For example,
                // Glucose (high), Albumin (normal) and Ferritin (low) come out as Ferritin,
                // Glucose, Albumin. Keys are ids so rows keep their identity when they reorder; a
                // duplicate id makes LazyColumn throw.
                items(sorted, key = { it.id }) { ind ->
                    IndicatorRow(ind, ind.id == selected?.id, onClick = { vm.selectIndicator(ind) })
                }
            }
        }
    }

    if (showAdd) {
        // Confirm passes all six fields as raw strings and closes the dialog at once. No parsing
        // or checks happen in this screen.
        AlertDialog(
            onDismissRequest = { showAdd = false },
            confirmButton = {
                TextButton(onClick = {
                    vm.addLabResult(labName, labValue, labUnit, labDate, labRefMin, labRefMax)
                    showAdd = false
                }) { SaveLabText() }
            },
            dismissButton = { TextButton({ showAdd = false }) { CancelLabText() } },
            title = { NewLabTitle() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(labName, { labName = it }, label = { LabNameLabel() }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(labValue, { labValue = it }, label = { LabValueLabel() }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(labUnit, { labUnit = it }, label = { LabUnitLabel() }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(labDate, { labDate = it }, label = { LabDateLabel() }, modifier = Modifier.fillMaxWidth())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The min and max fields split the row equally through weight 1f.
                        OutlinedTextField(labRefMin, { labRefMin = it }, label = { LabRefMinLabel() }, modifier = Modifier.weight(1f))
                        OutlinedTextField(labRefMax, { labRefMax = it }, label = { LabRefMaxLabel() }, modifier = Modifier.weight(1f))
                    }
                }
            },
        )
    }
}

@Composable
internal fun InsightsCard(report: AgentReport, onInsightClick: (String) -> Unit) {
    val haptic = LocalHapticFeedback.current
    // animateContentSize sits before padding, so changes in the number of insights or in the
    // summary animate the card's height.
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(cardBg.copy(alpha = 0.9f)).animateContentSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Агент-интерпретатор", color = teal, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        (report.insights ?: emptyList()).take(4).forEach { insight ->
            val valueColor = when (insight.status) { "high" -> coral; "low" -> amber; else -> teal }
            // At most four insights are shown. Any status other than "high" or "low", including
            // unknown values, is drawn in teal.
            Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable {
                // Only non-normal insights give haptic feedback; the click callback runs either
                // way.
                if (insight.status != "normal") haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onInsightClick(insight.id)
            }.padding(horizontal = 2.dp, vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(insight.name, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                // A positive delta gets an explicit plus sign, zero and negatives print as they
                // are, and a null delta gives an empty string.
                val pct = insight.deltaPct?.let { "${if (it > 0) "+" else ""}$it%" } ?: ""
                // trim drops only outer spaces. With value 5, no unit and pct "+2%", the text is
                // "5  +2%" with two inner spaces.
                Text("${insight.value} ${insight.unit ?: ""} $pct".trim(), color = valueColor, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            }
        }
        report.ai?.summary?.let { Text(it, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
internal fun IndicatorRow(ind: HmIndicator, highlight: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // This is the newest history point, which is the last element. It is null when history is null
    // or empty.
    val last = ind.history?.lastOrNull()?.v
    // An indicator with no reading counts as normal, so it sorts after out-of-range rows and is
    // coloured teal.
    val status = last?.let { indicatorStatus(it, ind.low, ind.high) } ?: "normal"
    val haptic = LocalHapticFeedback.current
    // A highlighted (selected) row raises the background alpha from 0.7 to 0.95.
    Row(modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(cardBg.copy(alpha = if (highlight) 0.95f else 0.7f)).clickable {
        // Out-of-range rows give the stronger LongPress haptic; normal rows give the lighter
        // TextHandleMove.
        haptic.performHapticFeedback(if (status != "normal") HapticFeedbackType.LongPress else HapticFeedbackType.TextHandleMove)
        onClick()
    }.animateContentSize().padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(ind.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium)
            Text(ind.group ?: "", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f), style = MaterialTheme.typography.labelSmall)
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
            // An em dash stands in for the value when there is no reading.
            Text(if (last != null) "$last ${ind.unit ?: ""}".trim() else "—", color = statusColor(ind, status), fontWeight = FontWeight.SemiBold)
            // Unlike in the insights card, a zero delta is hidden here. A delta of 4.2 on a high
            // reading yields "↑ выше · +4.2%".
            val delta = ind.deltaPct?.takeIf { it != 0.0 }?.let { "${if (it > 0) "+" else ""}$it%" }
            val statusLabel = when (status) { "high" -> "↑ выше"; "low" -> "↓ ниже"; else -> "норма" }
            Text(listOfNotNull(statusLabel, delta).joinToString(" · "), color = statusColor(ind, status).copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Passing a status already computed avoids recomputing it. A null status falls back to the newest
 * history point, and with no history to "normal".
 */
internal fun statusColor(ind: HmIndicator, status: String? = null): Color {
    val st = status ?: (ind.history?.lastOrNull()?.let { indicatorStatus(it.v, ind.low, ind.high) } ?: "normal")
    return when (st) { "high" -> coral; "low" -> amber; else -> teal }
}

// Sort key: 0 for out-of-range (high/low) indicators, 1 otherwise
private fun indicatorStatus(ind: HmIndicator): Int {
    // This calls the three-argument indicatorStatus. The one-argument call in the sort comparator
    // resolves to this private overload by arity.
    val st = ind.history?.lastOrNull()?.let { indicatorStatus(it.v, ind.low, ind.high) }
    return if (st == "high" || st == "low") 0 else 1
}
