/*
 * Builds the main signed-in shell: a Scaffold with a bottom navigation bar, a snackbar host and an
 * offline banner above a NavHost that renders each route's screen. A remembered NavController
 * holds the navigation state. Its current back stack route decides which bar item is highlighted
 * and, through tabOrder, which way the enter and exit slides run. View-model messages are shown as
 * snackbars, and upload and info messages are cleared afterwards. Profile and admin are routes in
 * the graph but are not in the bar, and both close with popBackStack.
 */
package ru.lanlanex.pulse.ui.navigation

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.ui.admin.AdminScreen
import ru.lanlanex.pulse.ui.components.OfflineBanner
import ru.lanlanex.pulse.ui.health.HealthScreen
import ru.lanlanex.pulse.ui.home.HomeScreen
import ru.lanlanex.pulse.ui.profile.ProfileScreen
import ru.lanlanex.pulse.ui.theme.Blue1
import ru.lanlanex.pulse.ui.theme.Navy
import ru.lanlanex.pulse.ui.theme.NavyDeep
import ru.lanlanex.pulse.ui.theme.NavyInk3

/**
 * Screens drawn inside the already padded Column get this, so they add no extra inset of their
 * own.
 */
internal val noPad = PaddingValues(0.dp)
/**
 * The position of a route in this list sets the slide direction. Profile and admin are ranked here
 * even though the bar does not show them.
 */
private val tabOrder = listOf("home", "health", "scan", "medcard", "family", "ai", "profile", "admin")

// Жидкое пружинистое движение переходов между экранами.
private val liquidSpring = spring<IntOffset>(dampingRatio = 0.75f, stiffness = 400f)

/**
 * indexOf returns -1 for a null or unlisted route, and this clamps it to 0. For example, "admin"
 * gives 7 and null gives 0, the same rank as "home".
 */
private fun tabIndex(route: String?): Int = tabOrder.indexOf(route).coerceAtLeast(0)

@Composable
fun MainTabs(
    vm: PulseViewModel,
    session: SessionStore,
    api: ApiClient,
    onLogout: () -> Unit,
) {
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // Before the back stack has an entry, the route falls back to Home, so the Home item is
    // selected on the first frame.
    val route = entry?.destination?.route ?: Tab.Home.route
    val snackbar = remember { SnackbarHostState() }
    // These six items appear in the bar, in this order.
    val tabs = listOf(Tab.Home, Tab.Health, Tab.Scan, Tab.Medcard, Tab.Family, Tab.Ai)

    // The effect restarts whenever the message changes. showSnackbar suspends until the snackbar
    // is dismissed or times out, so the clear call runs only after the message has been shown. If
    // the key changes first, the old effect is cancelled and its clear is skipped.
    LaunchedEffect(vm.uploadMessage) {
        vm.uploadMessage?.let {
            snackbar.showSnackbar(it)
            vm.clearUploadMessage()
        }
    }
    LaunchedEffect(vm.infoMessage) {
        vm.infoMessage?.let {
            snackbar.showSnackbar(it)
            vm.clearInfoMessage()
        }
    }
    // Nothing clears the error here, so the same error value is not shown again until it changes.
    LaunchedEffect(vm.error) {
        vm.error?.let { snackbar.showSnackbar(it) }
    }

    Scaffold(
        bottomBar = {
            // Frosted navy dock с индикатором активной вкладки.
            NavigationBar(containerColor = NavyDeep.copy(alpha = 0.98f)) {
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = route == tab.route,
                        onClick = {
                            nav.navigate(tab.route) {
                                // Popping back to the start destination keeps at most one tab
                                // above Home and saves the state of the tab being left.
                                // restoreState brings that state back, and launchSingleTop stops a
                                // reselected tab from stacking a duplicate.
                                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(tab.icon, null) },
                        label = {
                            Text(
                                tab.label,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.SemiBold,
                            )
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Navy,
                            selectedTextColor = Blue1,
                            indicatorColor = Blue1,
                            unselectedIconColor = NavyInk3,
                            unselectedTextColor = NavyInk3,
                        ),
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = NavyDeep,
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The banner takes its own height first, and the NavHost's weight(1f) gives it the
            // rest of the column.
            OfflineBanner(vm.offlineLabel)
            NavHost(
            navController = nav,
            startDestination = Tab.Home.route,
            modifier = Modifier.weight(1f),
            enterTransition = {
                val forward = tabIndex(targetState.destination.route) >=
                    tabIndex(initialState.destination.route)
                slideInHorizontally(animationSpec = liquidSpring) {
                    // A move is forward when the target rank is at least the current rank. For
                    // example, home(0) to health(1) enters from +width/3 while the old screen
                    // leaves toward -width/4. Going back to home reverses both signs.
                    if (forward) it / 3 else -it / 3
                } + fadeIn(animationSpec = tween(220), initialAlpha = 0f) +
                    scaleIn(animationSpec = tween(260), initialScale = 0.96f)
            },
            exitTransition = {
                val forward = tabIndex(targetState.destination.route) >=
                    tabIndex(initialState.destination.route)
                slideOutHorizontally(animationSpec = liquidSpring) {
                    // Equal ranks, such as two unlisted routes, count as forward.
                    if (forward) -it / 4 else it / 4
                } + fadeOut(animationSpec = tween(180), targetAlpha = 0f)
            },
            popEnterTransition = {
                slideInHorizontally(animationSpec = liquidSpring) { -it / 3 } +
                    fadeIn(animationSpec = tween(220), initialAlpha = 0f)
            },
            popExitTransition = {
                slideOutHorizontally(animationSpec = liquidSpring) { it / 4 } +
                    fadeOut(animationSpec = tween(180), targetAlpha = 0f)
            },
            ) {
            // Only Home and Family get the NavController, so they can navigate on their own.
            composable(Tab.Home.route) { HomeScreen(vm, session, nav) }
            // The back callback pops this route, returning to whatever screen opened it.
            composable("profile") { ProfileScreen(vm, session, noPad, onLogout) { nav.popBackStack() } }
            composable("admin") { AdminScreen(vm, noPad) { nav.popBackStack() } }
            composable(Tab.Health.route) { HealthScreen(vm, noPad) }

            // The factory's result is called with the AnimatedContentScope receiver and the
            // NavBackStackEntry of this destination.
            composable(Tab.Scan.route) { ScanTabContent(vm, api)(this, it) }

            composable(Tab.Medcard.route) { MedcardTabContent(vm)(this, it) }

            composable(Tab.Family.route) { FamilyTabContent(vm, nav)(this, it) }

            composable(Tab.Ai.route) { AiChatTabContent(vm)(this, it) }
            }
        }
    }
}
