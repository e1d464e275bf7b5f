package ru.lanlanex.pulse.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Texts of HealthScreen's empty list and its add dialog.

@Composable
internal fun healthScreenLambda2() {
    Text(
        "Показателей пока нет — загрузите бланк во вкладке «Скан» или добавьте вручную",
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
    )
}

@Composable internal fun healthScreenLambda3() = Text("Сохранить")

@Composable internal fun healthScreenLambda4() = Text("Отмена")

@Composable internal fun healthScreenLambda5() = Text("Новый показатель")

@Composable internal fun healthScreenLambda6() = Text("Название")

@Composable internal fun healthScreenLambda7() = Text("Значение")

@Composable internal fun healthScreenLambda8() = Text("Единицы")

@Composable internal fun healthScreenLambda9() = Text("Дата (ГГГГ-ММ-ДД)")

@Composable internal fun healthScreenLambda10() = Text("Норма от")

@Composable internal fun healthScreenLambda11() = Text("Норма до")

/** Label of SaveLabButton. */
internal val SaveLabButtonContent: @Composable RowScope.() -> Unit = { Text("Сохранить") }
