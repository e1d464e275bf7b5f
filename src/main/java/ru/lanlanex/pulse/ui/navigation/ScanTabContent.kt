/*
 * Wraps ScanScreen as a navigation destination body invoked with the animation scope and
 * back-stack entry.
 */
package ru.lanlanex.pulse.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.ui.scan.ScanScreen

/** Вкладка «Скан». */
internal class ScanTabContent(
    private val vm: PulseViewModel,
    private val api: ApiClient,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Unlike the other tab bodies here, this one also hands the held ApiClient to the screen,
        // along with the view model and noPad.
        ScanScreen(vm, api, noPad)
    }
}
