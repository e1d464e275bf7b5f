/*
 * Renders the medical card's list items: medications with a chip per dose, visits and uploaded
 * documents, plus shared empty-state text. Every card builds on the same rounded background
 * modifier, and none holds state of its own. All actions go back through the onToggle, onRemove
 * and onClick callbacks the caller supplies.
 */
package ru.lanlanex.pulse.ui.medcard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.data.DocumentDto
import ru.lanlanex.pulse.data.HmAppt
import ru.lanlanex.pulse.data.HmMed
import ru.lanlanex.pulse.ui.theme.amber
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.teal

/**
 * Modifiers are immutable, so a card that chains clickable or padding onto this shared value gets
 * a new modifier and the base stays unchanged.
 */
private val cardModifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(cardBg)

/** Label of the medcard's add button. */
@Composable
internal fun AddButtonLabel() {
    Text("+ Добавить", color = teal, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun EmptyHint(text: String) {
    // The text uses onBackground at 60 % opacity with 8 dp above and below; DocsEmpty is one fixed
    // use of it.
    Text(text, color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), modifier = Modifier.padding(vertical = 8.dp))
}

@Composable
internal fun DocsEmpty() {
    EmptyHint("Документов пока нет — загрузите бланк во вкладке «Скан»")
}

/**
 * One medication with a chip per dose time; a time listed in takenToday shows as taken, and a tap
 * on a chip toggles that dose. The remove button shows only when onRemove is given.
 */
@Composable
internal fun MedCard(med: HmMed, canControl: Boolean, onToggle: (String) -> Unit, onRemove: (() -> Unit)?) {
    Column(cardModifier.padding(14.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(med.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                med.dose?.let { Text(it, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall) }
            }
            if (onRemove != null) TextButton(onClick = onRemove) { Text("Удалить", color = coral) }
        }
        med.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Null times draw no chips, and a null takenToday counts every dose as not taken.
            med.times.orEmpty().forEach { time ->
                val taken = time in med.takenToday.orEmpty()
                // When canControl is false the chips are disabled, so onToggle cannot fire. A
                // taken «08:00» dose reads «✓ 08:00», and a tap sends «08:00» back.
                FilterChip(
                    selected = taken,
                    onClick = { onToggle(time) },
                    enabled = canControl,
                    label = { Text(if (taken) "✓ $time" else time) },
                )
            }
        }
    }
}

/** One visit; a tap opens its preparation. */
@Composable
internal fun ApptCard(appt: HmAppt, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is tappable too.
    Column(cardModifier.clickable(onClick = onClick).padding(14.dp)) {
        Text(appt.title, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
        Text(
            listOfNotNull(appt.date, appt.time, appt.who).joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            style = MaterialTheme.typography.bodySmall,
        )
        Text("Подготовка к визиту →", color = teal, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp))
    }
}

/** One uploaded document with its recognition status. */
@Composable
internal fun DocumentCard(doc: DocumentDto, onClick: () -> Unit) {
    // Only «DONE» counts as recognised, with a missing labCount shown as 0. «ERROR» and «FAILED»
    // both show the server's message or a default text, and any other status reads as still
    // processing.
    val (status, color) = when (doc.status) {
        "DONE" -> "✓ Распознан · ${doc.labCount ?: 0} показателей" to teal
        "ERROR", "FAILED" -> (doc.errorMessage ?: "Ошибка распознавания") to coral
        else -> "⏳ В обработке" to amber
    }
    Column(cardModifier.clickable(onClick = onClick).padding(14.dp)) {
        // The heading falls back from title to fileName to the word «Документ».
        Text(doc.title ?: doc.fileName ?: "Документ", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
        Text(status, color = color, style = MaterialTheme.typography.labelSmall)
        (doc.takenAt ?: doc.createdAt)?.let {
            // takenAt wins over createdAt. Keeping the first ten characters leaves the calendar
            // date of an ISO timestamp and drops the time.
            Text(it.take(10), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
        }
    }
}
