/*
 * Shows the doctor-sharing section heading and a button that calls vm.createShareLink with the
 * argument 72. The button is disabled while vm.shareBusy or vm.isOffline is true. Its inner
 * content comes from ProfileCreateShareContent.
 */
package ru.lanlanex.pulse.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.ui.theme.NavyDeep
import ru.lanlanex.pulse.ui.theme.Teal

/**
 * Раздел «Share для врача»: заголовок и кнопка создания ссылки
 * (createShareLink(72)).
 */
@Stable
class ProfileShareItem(private val vm: PulseViewModel) {
    @Composable fun LazyItemScope.Content() {
        Text("Share для врача", style = MaterialTheme.typography.titleMedium, color = Teal,
            modifier = Modifier.padding(top = 20.dp, bottom = 4.dp))
        // Repeated clicks are blocked only through the enabled flag, so they depend on shareBusy
        // becoming true once createShareLink starts.
        Button(
            onClick = { vm.createShareLink(72) },
            enabled = !vm.shareBusy && !vm.isOffline,
            colors = ButtonDefaults.buttonColors(containerColor = Teal, contentColor = NavyDeep),
            content = { ProfileCreateShareContent() }
        )
    }
}
