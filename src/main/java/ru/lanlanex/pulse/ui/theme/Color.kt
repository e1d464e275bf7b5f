package ru.lanlanex.pulse.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are 0xAARRGGBB, so the leading FF makes every color fully opaque.
 */
val Teal = Color(0xFF12B3A6)
val TealDark = Color(0xFF0D9488)
val Navy = Color(0xFF0F2942)
val NavyDeep = Color(0xFF0A1628)
val Coral = Color(0xFFFB7185)
val Amber = Color(0xFFFBBF24)
val Slate = Color(0xFF94A3B8)
val CardBg = Color(0xFF132337)
val CardBorder = Color(0xFF1E3A5F)

/** Bottom bar: selected tab label and indicator. */
val Blue1 = Color(0xFF7DD3FC)

/** Bottom bar: unselected tab icon and label, readable on NavyDeep. */
val NavyInk3 = Color(0xFF8193AD)
