/*
 * Renders FamilyScreen for a navigation destination and gives it a callback that switches to the
 * Home tab through the held NavHostController.
 */
package ru.lanlanex.pulse.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.ui.family.FamilyScreen

internal class FamilyTabContent(private val vm: PulseViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        FamilyScreen(vm, noPad) {
            // The trailing lambda is FamilyScreen's last argument and runs the Home navigation
            // when the screen calls it.
            nav.navigate(Tab.Home.route) {
                // Pops back to the graph's start destination and saves the popped entries' state;
                // launchSingleTop avoids a second Home copy on top, and restoreState brings back
                // Home's saved state.
                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                launchSingleTop = true; restoreState = true
            }
        }
    }
}
