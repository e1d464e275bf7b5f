/*
 * Builds the home screen's cards from a BootstrapResponse that may be null, so each card must
 * render sensibly before the data arrives. Navigation does not happen here: taps go out through
 * the onProfile, onHealth, onScan and onAi callbacks, and NextVisitCard only forwards its
 * visibility flag and index to AnimatedStatCard.
 */
package ru.lanlanex.pulse.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.data.BootstrapResponse
import ru.lanlanex.pulse.ui.components.AnimatedStatCard
import ru.lanlanex.pulse.ui.theme.amber
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.teal

/** 1. Greeting with the active member's name, and the profile icon. */
@Composable
internal fun HomeGreeting(data: BootstrapResponse?, onProfile: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // trimEnd drops the space left after the comma when no name is known, leaving just
            // «Здравствуйте,».
            Text("Здравствуйте, ${data?.user?.name ?: ""}".trimEnd(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            data?.activeFamily?.let {
                Text("Профиль: ${it.name}", color = teal, style = MaterialTheme.typography.bodySmall)
            }
        }
        IconButton(onClick = onProfile) { ProfileIcon() }
    }
}

/** 2. Health score; a tap opens the indicators. Above 80 is good, below 60 needs attention. */
@Composable
internal fun HealthScoreCard(data: BootstrapResponse?, onHealth: () -> Unit) {
    val score = data?.healthScore
    // A null score keeps the neutral teal. The thresholds are inclusive, so 80 is teal, 60 is
    // amber and 59.9 is coral.
    val accent = when {
        score == null -> teal
        score >= 80 -> teal
        score >= 60 -> amber
        else -> coral
    }
    // clickable sits before padding, so the whole rounded card, padding included, reacts to a tap,
    // and the ripple is clipped to the corners.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(cardBg).clickable(onClick = onHealth).padding(18.dp),
    ) {
        Text("Индекс здоровья", color = accent, style = MaterialTheme.typography.labelMedium)
        // The colour is chosen from the raw value, but the shown number is rounded, so 79.6 shows
        // as 80 in amber.
        Text(score?.let { "${Math.round(it)}" } ?: "—", style = MaterialTheme.typography.displaySmall, color = accent)
        Text("Подробнее — во вкладке «Анализы»", style = MaterialTheme.typography.bodySmall)
    }
}

/** 3. Quick actions. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun QuickActions(onScan: () -> Unit, onHealth: () -> Unit, onAi: () -> Unit) {
    // FlowRow moves chips onto a new line when the width cannot hold all three.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        AssistChip(onClick = onScan, label = { Text("Сканировать") })
        AssistChip(onClick = onHealth, label = { Text("Мои анализы") })
        AssistChip(onClick = onAi, label = { Text("Спросить AI") })
    }
}

/** 4. The next visit, first of the appearing cards (index 0). */
@Composable
internal fun NextVisitCard(data: BootstrapResponse?, visible: Boolean) {
    val next = data?.nextAppointment
    // The subtitle stays null when there is no next visit. Otherwise missing parts are skipped, so
    // a visit with only a date and a who reads «date · who».
    AnimatedStatCard(
        visible,
        0,
        title = "Следующий визит",
        value = next?.title ?: "Не запланирован",
        subtitle = next?.let { listOfNotNull(it.date, it.time, it.who).joinToString(" · ") },
    )
}
