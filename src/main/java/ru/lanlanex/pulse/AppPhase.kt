/*
 * Lists the screens MainActivity switches between, from the launch splash to the main tabs.
 */
package ru.lanlanex.pulse

enum class AppPhase {
    Splash,
    Login,
    Register,
    Main,
}
