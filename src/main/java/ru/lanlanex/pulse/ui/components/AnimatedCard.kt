/*
 * Renders a metric card that fades and scales in when visible turns true, staggered by its list
 * position. Alpha and scale share a 500 ms tween delayed by index times 80 ms. The border colour
 * moves between the theme border and a 45% tint of the accent over 600 ms with no delay. The
 * animated values drive modifiers on one Column that holds the title, the value, an optional
 * subtitle and optional caller content.
 */
package ru.lanlanex.pulse.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.cardBorder
import ru.lanlanex.pulse.ui.theme.teal

/**
 * Анимированная карточка метрики с появлением (fade-in + scale) по задержке.
 */
@Composable
fun AnimatedStatCard(
    visible: Boolean,
    index: Int,
    title: String,
    value: String,
    subtitle: String? = null,
    accent: Color = teal,
    modifier: Modifier = Modifier,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // When hidden, alpha is 0, so the card still takes its layout space while invisible. For
    // example, index 3 waits 240 ms before fading.
    val animatedAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(500, delayMillis = index * 80),
        label = "alpha",
    )
    // Shrinks to 85% when hidden. Scale is a drawing transform, so neighbouring items keep their
    // places as the card grows.
    val animatedScale by animateFloatAsState(
        targetValue = if (visible) 1f else 0.85f,
        animationSpec = tween(500, delayMillis = index * 80),
        label = "scale",
    )
    val borderColor by animateColorAsState(
        targetValue = if (visible) accent.copy(alpha = 0.45f) else cardBorder,
        animationSpec = tween(600),
        label = "border",
    )
    // Scale and alpha come before the border and background, so they act on the whole card, border
    // included.
    Column(
        modifier = modifier
            .scale(animatedScale)
            .alpha(animatedAlpha)
            .fillMaxWidth()
            .border(1.dp, borderColor, RoundedCornerShape(20.dp))
            .background(
                Brush.linearGradient(listOf(cardBg, cardBg.copy(alpha = 0.85f))),
                RoundedCornerShape(20.dp),
            )
            .padding(18.dp),
    ) {
        Text(title, color = accent, style = MaterialTheme.typography.labelMedium)
        Text(
            value,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(top = 4.dp),
        )
        if (subtitle != null) {
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
        // Caller content runs in the Column's scope, so it stacks below the subtitle, or below the
        // value when the subtitle is null.
        content?.invoke(this)
    }
}
