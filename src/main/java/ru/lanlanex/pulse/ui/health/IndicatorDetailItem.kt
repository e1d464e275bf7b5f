/*
 * Renders the expanded card for one selected indicator: its name, its latest reading with unit,
 * and a sparkline of its whole history. The reading and the chart both take their color from
 * statusColor(selected), so they match. A null history is handled in two places: the reading falls
 * back to a dash, and the chart receives an empty list.
 */
package ru.lanlanex.pulse.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.data.HmHistoryPoint
import ru.lanlanex.pulse.data.HmIndicator
import ru.lanlanex.pulse.ui.components.SparklineChart
import ru.lanlanex.pulse.ui.theme.cardBg

/**
 * The indicator is a val, so showing another selection takes a new instance rather than an update
 * to this one.
 */
internal class IndicatorDetailItem(private val selected: HmIndicator) {
    @Composable
    fun LazyItemScope.Content() {
        // The reading text is trimmed so that a missing unit leaves no trailing space. For
        // example, v of 5.4 with a null unit shows "5.4", and no history with no unit shows just
        // the dash.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape = RoundedCornerShape(20.dp))
                .background(color = cardBg)
                .padding(16.dp),
            content = {
                Text(
                    text = selected.name,
                    color = MaterialTheme
                        .colorScheme
                        .onSurface,
                    fontWeight = FontWeight
                        .SemiBold
                )
                // Latest value, or a dash when there is no history yet
                val point: HmHistoryPoint? = selected
                    .history
                    ?.lastOrNull()
                Text(
                    text = "${ point?.v ?: "—" } ${ selected.unit.orEmpty() }"
                        .trim(),
                    style = MaterialTheme
                        .typography
                        .titleLarge,
                    color = statusColor(selected),
                    modifier = Modifier
                        .padding(
                            vertical = 8.dp
                        )
                )
                SparklineChart(
                    points = selected
                        .history
                        .orEmpty(),
                    color = statusColor(selected)
                )
            }
        )
    }
}
