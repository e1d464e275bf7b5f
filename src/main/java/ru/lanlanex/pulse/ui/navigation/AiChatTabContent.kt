/*
 * Adapts AiChatScreen into a navigation destination body that is called like a function with the
 * animation scope and back-stack entry.
 */
package ru.lanlanex.pulse.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.ui.ai.AiChatScreen

internal class AiChatTabContent(private val vm: PulseViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Renders the screen with the held view model and the shared noPad value.
        AiChatScreen(vm, noPad)
    }
}
