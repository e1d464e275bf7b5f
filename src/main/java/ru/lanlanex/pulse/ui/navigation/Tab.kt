/*
 * Lists the app's main sections as enum entries, each pairing a navigation route, a Russian label
 * and a filled Material icon. HomeScreen navigates with tab.route, so each route must match a
 * destination registered in the navigation graph.
 */
package ru.lanlanex.pulse.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.ui.graphics.vector.ImageVector

/** The bottom bar's items; each route is one of AppNav's tabOrder. */
enum class Tab(val route: String, val label: String, val icon: ImageVector) {
    Home("home", "Главная", Icons.Filled.Home),
    Health("health", "Анализы", Icons.Filled.MonitorHeart),
    Scan("scan", "Скан", Icons.Filled.DocumentScanner),
    Medcard("medcard", "Медкарта", Icons.Filled.MedicalServices),
    Family("family", "Семья", Icons.Filled.Groups),
    Ai("ai", "AI", Icons.Filled.SmartToy),
}
