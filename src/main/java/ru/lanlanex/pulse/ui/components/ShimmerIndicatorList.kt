/*
 * Draws six rounded placeholder bars whose opacity pulses together, standing in for list rows
 * until real data replaces them. One infinite transition drives a single alpha value that every
 * bar reads, so they fade in unison; the composable takes no parameters and holds no other state.
 */
package ru.lanlanex.pulse.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.ui.theme.cardBg

/**
 * Placeholder rows shaped like the indicator list, pulsing while the first snapshot loads.
 */
@Composable
fun ShimmerIndicatorList() {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // Alpha runs from 0.35 to 0.8 over 800 ms and then back, because of RepeatMode.Reverse, so one
    // full pulse lasts 1.6 s.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "shimmer-alpha",
    )
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Six 56 dp bars with 10 dp gaps fill 386 dp, plus 24 dp of vertical padding, about 410 dp
        // in all.
        repeat(6) {
            Box(Modifier.fillMaxWidth().height(56.dp).clip(RoundedCornerShape(16.dp)).background(cardBg.copy(alpha = alpha)))
        }
    }
}
