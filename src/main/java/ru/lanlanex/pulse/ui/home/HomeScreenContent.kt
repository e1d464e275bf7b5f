/*
 * Renders the home screen as one lazy scrolling list built from a bootstrap response that may be
 * null. Four section composables come first, then four stat cards; each card reads nested response
 * fields null-safely and falls back to zero or a default label.
 */
package ru.lanlanex.pulse.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.data.BootstrapResponse
import ru.lanlanex.pulse.ui.components.AnimatedStatCard
import ru.lanlanex.pulse.ui.theme.amber
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.teal

@Composable
internal fun HomeScreenContent(
    data: BootstrapResponse?,
    onProfile: () -> Unit,
    onHealth: () -> Unit,
    onScan: () -> Unit,
    onAi: () -> Unit,
    visible: Boolean,
) {
    // Horizontal padding covers the whole list, while content padding adds space only above the
    // first item and below the last.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { HomeGreeting(data, onProfile) }

        item { HealthScoreCard(data, onHealth) }

        item { QuickActions(onScan, onHealth, onAi) }

        item { NextVisitCard(data, visible) }

        // 5. KPI: показатели вне нормы
        item {
            // The second argument rises from 1 to 4 across the cards. The subtitle shows at most
            // three abnormal names joined by " · ", and the accent is coral only when the count
            // exceeds zero.
            AnimatedStatCard(
                visible,
                1,
                title = "Показатели вне нормы",
                value = "${data?.stats?.abnormal ?: 0}",
                subtitle = data?.topAbnormal?.take(3)?.joinToString(" · ") { it.name },
                accent = if ((data?.stats?.abnormal ?: 0) > 0) coral else teal
            )
        }

        // 6. KPI: лекарства
        item {
            // lowMedsCount picks the warning text and the amber accent, but the names shown come
            // from the separate lowMeds list, joined with commas.
            AnimatedStatCard(
                visible,
                2,
                title = "Лекарства",
                value = "${data?.stats?.medsCount ?: 0}",
                subtitle = if ((data?.stats?.lowMedsCount ?: 0) > 0)
                    "⚠ Заканчивается: ${data?.stats?.lowMeds?.joinToString(", ")}"
                else "Запас в норме",
                accent = if ((data?.stats?.lowMedsCount ?: 0) > 0) amber else teal
            )
        }

        // 7. KPI: документы
        item {
            // Only the subtitle switches on pending being above zero; the accent stays teal either
            // way.
            AnimatedStatCard(
                visible,
                3,
                title = "Документы",
                value = "${data?.stats?.documents ?: 0}",
                subtitle = if ((data?.stats?.pending ?: 0) > 0)
                    "⏳ В обработке: ${data?.stats?.pending}"
                else "Все обработаны",
                accent = teal
            )
        }

        // 8. KPI: статус Ollama
        item {
            // Online requires ok to be exactly true, so a null ollama or null ok shows offline in
            // coral, with no model subtitle when ollama is null.
            AnimatedStatCard(
                visible,
                4,
                title = "AI (Ollama)",
                value = if (data?.ollama?.ok == true) "онлайн" else "офлайн",
                subtitle = data?.ollama?.model,
                accent = if (data?.ollama?.ok == true) teal else coral
            )
        }
    }
}
