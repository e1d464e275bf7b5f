/*
 * Shows a full-screen splash with a logo and a two-line title that fades in, then calls onDone. A
 * launched effect drives the timing, and the title fade is an animated alpha shared by both texts,
 * so onDone fires about 1.8 seconds after first composition.
 */
package ru.lanlanex.pulse.ui.splash

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import ru.lanlanex.pulse.ui.components.PulseLogo
import ru.lanlanex.pulse.ui.theme.navyDeep
import ru.lanlanex.pulse.ui.theme.teal
import ru.lanlanex.pulse.ui.theme.tealDark

@Composable fun SplashScreen(onDone: () -> Unit) {
    var showTitle by remember { mutableStateOf(false) }
    // Flipping showTitle animates alpha from 0 to 1 over 700 ms; the subtitle multiplies it by
    // 0.8, so it tops out at 0.8 opacity.
    val alpha by animateFloatAsState(if (showTitle) 1f else 0f, tween(700), label = "title")
    LaunchedEffect(Unit) {
        // The Unit key runs this once per entry into composition: the fade starts at 400 ms and
        // ends near 1100 ms, leaving it visible until onDone at 1800 ms.
        delay(400); showTitle = true; delay(1400); onDone()
    }
    // The three-stop gradient starts at teal with 15% opacity and blends into navyDeep by
    // mid-screen, staying navyDeep to the bottom.
    Box(
        modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(
            listOf(teal.copy(alpha = 0.15f), navyDeep, navyDeep))),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            PulseLogo(size = 120.dp)
            Spacer(Modifier.height(24.dp))
            Text("Пульс+", style = MaterialTheme.typography.headlineLarge.copy(
                fontWeight = FontWeight.Bold), color = MaterialTheme.colorScheme.onBackground.copy(alpha = alpha))
            Text("медицина и анализы", color = tealDark.copy(alpha = alpha * 0.8f),
                style = MaterialTheme.typography.bodyMedium)
        }
    }
}
