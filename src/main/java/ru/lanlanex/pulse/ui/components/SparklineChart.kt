/*
 * Draws a 120dp-tall line chart of the v values from a list of history points with an animated
 * reveal, and labels a value against optional bounds. After the first composition, a
 * LaunchedEffect sets the started flag, which sends two float animations from 0 toward 1. Each
 * frame, the Canvas reads grow to cut a leading segment from the full path with PathMeasure. That
 * segment is stroked, and it is also closed down to the bottom edge for a faded fill whose opacity
 * follows fillIn. Lists with fewer than two points draw nothing.
 */
package ru.lanlanex.pulse.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.data.HmHistoryPoint
import ru.lanlanex.pulse.ui.theme.teal
import ru.lanlanex.pulse.ui.theme.tealDark

/**
 * Shared by both animations; the second control point already reaches y = 1, so motion starts fast
 * and settles slowly.
 */
private val LiquidEasing = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)

/**
 * Mini chart with a "liquid" animation: the line is drawn progressively from the
 * left, then the area fill flows in, then a leading dot appears at the right
 * edge once the line is almost fully drawn.
 */
@Composable
fun SparklineChart(
    points: List<HmHistoryPoint>,
    modifier: Modifier = Modifier,
    color: Color = teal,
) {
    // One point gives no segment to draw or step width to compute.
    if (points.size < 2) return
    val values = points.map { it.v }
    val min = values.min()
    val max = values.max()
    // The floor keeps the division finite for a flat series, e.g. all values 5.0 give range 0.001
    // and every point sits at 0.925h.
    val range = (max - min).coerceAtLeast(0.001)

    // Keyed on points, so a new list starts again with false until the effect below sets it to
    // true, retargeting both animations.
    var started by remember(points) { mutableStateOf(false) }
    LaunchedEffect(points) { started = true }
    val grow by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(durationMillis = 900, easing = LiquidEasing),
        label = "chart-grow",
    )
    // Starting 250ms late and running 700ms, the fill ends at 950ms, just after the 900ms line.
    val fillIn by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(durationMillis = 700, delayMillis = 250, easing = LiquidEasing),
        label = "chart-fill",
    )

    Canvas(modifier = modifier.fillMaxWidth().height(120.dp)) {
        val w = size.width
        val h = size.height
        // E.g. 5 values on a 400px canvas give stepX 100, so x runs 0..400.
        val stepX = w / (values.size - 1).coerceAtLeast(1)

        fun yOf(v: Double): Float {
            // Maps min to 0.925h and max to 0.075h, leaving a 7.5% margin top and bottom; with h =
            // 120, min sits at y = 111 and max at y = 9.
            return h - ((v - min) / range * (h * 0.85f)).toFloat() - h * 0.075f
        }

        val fullPath = Path()
        values.forEachIndexed { i, v ->
            val x = i * stepX
            val y = yOf(v)
            if (i == 0) fullPath.moveTo(x, y) else fullPath.lineTo(x, y)
        }

        // Partial (progressively revealed) line path.
        val measure = PathMeasure().apply { setPath(fullPath, false) }
        val partial = Path()
        // grow is a fraction of path length, so at 0.5 half the polyline's length is shown.
        measure.getSegment(0f, measure.length * grow, partial, true)

        // Area fill under the revealed path, slightly delayed in.
        if (fillIn > 0.01f) {
            // The fill closes straight down from this x to the bottom, then back to the left edge.
            val areaX = ((values.size - 1) * stepX) * grow
            val area = Path().apply {
                addPath(partial)
                lineTo(areaX, h)
                lineTo(0f, h)
                close()
            }
            drawPath(
                path = area,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        color.copy(alpha = fillIn * 0.22f),
                        color.copy(alpha = 0f),
                    ),
                ),
            )
        }

        // Line itself.
        drawPath(
            path = partial,
            brush = Brush.horizontalGradient(listOf(tealDark, color)),
            style = Stroke(width = 4f, cap = StrokeCap.Round),
        )

        // Leading dot once reveal is near the end.
        if (grow > 0.98f) {
            // Same position as the final vertex of fullPath, so the dot sits on the line's end.
            val lastX = stepX * (values.size - 1)
            val lastY = yOf(values.last())
            drawCircle(color = color.copy(alpha = 0.25f), radius = 14f, center = Offset(lastX, lastY))
            drawCircle(color = color, radius = 7f, center = Offset(lastX, lastY))
        }
    }
}

/**
 * A null bound is skipped; a value equal to a bound counts as normal, and low is tested before
 * high.
 */
fun indicatorStatus(value: Double, low: Double?, high: Double?): String = when {
    low != null && value < low -> "low"
    high != null && value > high -> "high"
    else -> "normal"
}
