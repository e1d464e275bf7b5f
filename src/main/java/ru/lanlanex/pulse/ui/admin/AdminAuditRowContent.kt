/*
 * Adds one rounded card per audit row to a lazy list, stacking the action in medium weight, the
 * admin email at half opacity and a shortened creation time in teal.
 */
package ru.lanlanex.pulse.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.data.AdminAuditRow
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.teal

/**
 * Runs as a LazyListScope extension, so it must be called inside a lazy list builder; an empty
 * list adds nothing. The time keeps its first 16 characters, and shorter strings stay whole.
 */
internal fun LazyListScope.adminAuditRows(items: List<AdminAuditRow>) {
    // No key is given, so each card is tracked by its position rather than by row identity.
    items(items) { row ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(cardBg)
                .padding(12.dp),
        ) {
            Text(row.action, fontWeight = FontWeight.Medium)
            Text(
                row.adminEmail,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            )
            // Timestamp shown as "yyyy-MM-dd HH:mm"
            Text(
                row.createdAt.take(16).replace('T', ' '),
                style = MaterialTheme.typography.labelSmall,
                color = teal.copy(alpha = 0.7f),
            )
        }
    }
}
