/*
 * Draws the Material person icon, tinted with the theme's Teal colour, as a reusable composable.
 */
package ru.lanlanex.pulse.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ru.lanlanex.pulse.ui.theme.Teal

@Composable
fun ProfileIcon() {
    Icon(
        imageVector = Icons.Default.Person,
        contentDescription = "Профиль",
        tint = Teal
    )
}
