/*
 * Draws a full-width amber text strip on a mostly opaque card background, and draws nothing when
 * there is no message.
 */
package ru.lanlanex.pulse.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.ui.theme.Amber
import ru.lanlanex.pulse.ui.theme.CardBg

/**
 * Full-width banner shown whenever [offline] is non-null and non-blank; [offline] is
 * appended to the "Офлайн" label.
 */
@Composable
fun OfflineBanner(offline: String?, modifier: Modifier = Modifier) {
    // A null, empty or whitespace-only message such as "  " emits no composable, so the banner
    // takes up no layout space.
    if (offline.isNullOrBlank()) return
    // The background comes before the padding in the modifier chain, so the padded area is tinted
    // too.
    Text(
        text = "Офлайн · $offline",
        color = Amber,
        style = MaterialTheme.typography.bodySmall,
        modifier = modifier
            .fillMaxWidth()
            .background(CardBg.copy(alpha = 0.9f))
            .padding(horizontal = 16.dp, vertical = 10.dp),
    )
}
