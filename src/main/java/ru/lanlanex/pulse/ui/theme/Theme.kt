/*
 * Wraps composable content in a Material 3 theme that always applies one dark color scheme built
 * from the shared palette.
 */
package ru.lanlanex.pulse.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here keep darkColorScheme defaults, and onBackground and onSurface share one light
 * gray.
 */
private val DarkColors = darkColorScheme(
    primary = Teal,
    onPrimary = NavyDeep,
    secondary = TealDark,
    background = NavyDeep,
    onBackground = Color(0xFFE2E8F0),
    surface = CardBg,
    onSurface = Color(0xFFE2E8F0),
    error = Coral,
)

@Composable
fun PulseTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DarkColors, content = content)
}
