/*
 * Fixed Russian strings for HealthScreen's empty state and its add-indicator dialog, each wrapped
 * in a Text so callers can drop it straight into a slot. Only NoIndicatorsHint styles its text;
 * the rest take the surrounding theme's defaults.
 */
package ru.lanlanex.pulse.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Texts of HealthScreen's empty list and its add dialog.

@Composable
internal fun NoIndicatorsHint() {
    Text(
        "Показателей пока нет — загрузите бланк во вкладке «Скан» или добавьте вручную",
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
    )
}

/**
 * Shows the same words as SaveLabButtonContent, but fits where a plain composable is expected
 * rather than a RowScope lambda such as a Button's content.
 */
@Composable internal fun SaveLabText() = Text("Сохранить")

@Composable internal fun CancelLabText() = Text("Отмена")

@Composable internal fun NewLabTitle() = Text("Новый показатель")

@Composable internal fun LabNameLabel() = Text("Название")

@Composable internal fun LabValueLabel() = Text("Значение")

@Composable internal fun LabUnitLabel() = Text("Единицы")

@Composable internal fun LabDateLabel() = Text("Дата (ГГГГ-ММ-ДД)")

@Composable internal fun LabRefMinLabel() = Text("Норма от")

@Composable internal fun LabRefMaxLabel() = Text("Норма до")

/** Label of SaveLabButton. */
internal val SaveLabButtonContent: @Composable RowScope.() -> Unit = { Text("Сохранить") }
