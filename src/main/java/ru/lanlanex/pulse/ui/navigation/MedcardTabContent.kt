/*
 * Adapts MedcardScreen into a navigation destination body, invoked like a function with the
 * animation scope and back-stack entry.
 */
package ru.lanlanex.pulse.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.ui.medcard.MedcardScreen

internal class MedcardTabContent(private val vm: PulseViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Passes the held view model and the shared noPad value.
        MedcardScreen(vm, noPad)
    }
}
