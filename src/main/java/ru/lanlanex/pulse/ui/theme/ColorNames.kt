package ru.lanlanex.pulse.ui.theme

// Lower-case names used by the screens for the same colours (a file of their own, as the JVM
// getters of teal and Teal would clash in one).
val teal = Teal
val tealDark = TealDark
val navyDeep = NavyDeep
val coral = Coral
val amber = Amber
val cardBg = CardBg
val cardBorder = CardBorder
