package ru.lanlanex.pulse.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.ui.theme.Navy
import ru.lanlanex.pulse.ui.theme.Teal
import ru.lanlanex.pulse.ui.theme.TealDark

/**
 * Animated logo: a glowing teal-to-navy radial gradient circle backdrop with a dark teal ECG
 * waveform and a white cross. The whole mark pulses via a [rememberInfiniteTransition] scale
 * animation, while the backdrop glow pulses separately.
 *
 * [size] is the total bounding box; the glyph is drawn inside a [Canvas] scaled to the animation.
 */
@Composable
fun PulseLogo(
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
) {
    // The scale and glow loops last 900 ms and 1200 ms, so they drift in and out of phase and only
    // line up again every 3600 ms.
    val transition = rememberInfiniteTransition(label = "pulse")
    val scale by transition.animateFloat(
        initialValue = 0.92f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "scale",
    )
    val glow by transition.animateFloat(
        initialValue = 0.30f,
        targetValue = 0.85f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "glow",
    )

    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(size * scale)) {
            // this.size is the Canvas size in pixels, not the size parameter in Dp, which is why
            // the receiver is written out.
            val w = this.size.width
            val h = this.size.height
            val center = this.center
            val radius = this.size.minDimension / 2f

            // Glowing backdrop circle.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Teal.copy(alpha = glow * 0.5f), Navy),
                    center = center,
                    radius = radius,
                ),
                radius = radius,
            )

            // ECG waveform — flat baseline into a sharp spike.
            val ecg = Path().apply {
                // Every coordinate is a fraction of the canvas size, so the glyph rescales with
                // the pulse; 0.52 must match cy below.
                val y = h * 0.52f
                moveTo(w * 0.18f, y)
                lineTo(w * 0.30f, y)
                lineTo(w * 0.36f, h * 0.35f)
                lineTo(w * 0.46f, h * 0.65f)
                lineTo(w * 0.52f, h * 0.45f)
                // The path ends at 0.58w, the same x where the cross's horizontal arm begins, so
                // the two read as one line.
                lineTo(w * 0.58f, y)
            }
            drawPath(
                path = ecg,
                color = TealDark,
                style = Stroke(width = w * 0.045f, cap = StrokeCap.Round),
            )

            // Cross on the right; its horizontal arm continues the waveform baseline.
            val cx = w * 0.68f
            val cy = h * 0.52f
            // Stroke width is tied to w so it thickens and thins with the pulse.
            val stroke = w * 0.06f
            drawLine(Color.White, Offset(cx, h * 0.42f), Offset(cx, h * 0.62f), stroke, StrokeCap.Round)
            drawLine(Color.White, Offset(w * 0.58f, cy), Offset(w * 0.78f, cy), stroke, StrokeCap.Round)
        }
    }
}
