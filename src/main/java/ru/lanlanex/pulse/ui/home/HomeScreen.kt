package ru.lanlanex.pulse.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.ui.navigation.Tab
import ru.lanlanex.pulse.ui.theme.teal

/**
 * The active member's overview. The bootstrap is loaded again whenever the active member changes;
 * the cards appear once, staggered by their index.
 */
@Composable
fun HomeScreen(vm: PulseViewModel, session: SessionStore, nav: NavHostController) {
    LaunchedEffect(vm.activeFamilyId) { vm.refresh() }
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { visible = true }

    // Same move as a bottom-bar tap, so the tab's saved state is kept.
    fun openTab(tab: Tab) = nav.navigate(tab.route) {
        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }

    Column(Modifier.fillMaxSize()) {
        // Only an ADMIN session is offered the console.
        if (session.isAdmin) {
            TextButton(onClick = { nav.navigate("admin") }, modifier = Modifier.padding(horizontal = 12.dp)) {
                Text("Админ-панель", color = teal)
            }
        }
        HomeScreenContent(
            data = vm.bootstrap,
            onProfile = { nav.navigate("profile") },
            onHealth = { openTab(Tab.Health) },
            onScan = { openTab(Tab.Scan) },
            onAi = { openTab(Tab.Ai) },
            visible = visible,
        )
    }
}
