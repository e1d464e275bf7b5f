/*
 * Turns the editable profile fields, held in MutableState, into a ProfileUpdateBody and sends it
 * through vm.saveProfile when the save button is clicked. Each text field is trimmed, and a blank
 * value is sent as null. The two notification flags are sent only when session.familyId is null.
 * The button is disabled while a save is running or the view model reports offline. When offline,
 * a coral hint is shown under the button.
 */
package ru.lanlanex.pulse.ui.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ProfileUpdateBody
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.ui.theme.Coral
import ru.lanlanex.pulse.ui.theme.NavyDeep
import ru.lanlanex.pulse.ui.theme.Teal

/**
 * Сборка тела профиля и кнопка «Сохранить профиль». Пустое поле
 * отправляется как null. notifyEnabled/emailReminders отправляются
 * только когда у сессии нет familyId, иначе null.
 */
@Stable
class ProfileSaveItem(
    private val vm: PulseViewModel,
    private val name: MutableState<String>,
    private val birthDate: MutableState<String>,
    private val sex: MutableState<String>,
    private val bloodType: MutableState<String>,
    private val allergies: MutableState<String>,
    private val chronic: MutableState<String>,
    private val doctor: MutableState<String>,
    private val doctorPhone: MutableState<String>,
    private val session: SessionStore,
    private val notify: MutableState<Boolean>,
    private val emailRem: MutableState<Boolean>
) {
    /**
     * All state values are read inside onClick, at click time, so the body holds whatever the
     * fields contain at that moment, not at composition.
     */
    @Composable fun LazyItemScope.Content() {
        // Example: "  abc  " is sent as "abc", and "   " becomes null through ifBlank.
        // notifyEnabled and emailReminders are null whenever familyId is set, whatever the
        // switches hold. The label slot delegates to ProfileSaveButtonContent.
        Button(
            onClick = {
                vm.saveProfile(
                    ProfileUpdateBody(
                        name = name.value.trim().ifBlank { null },
                        birthDate = birthDate.value.trim().ifBlank { null },
                        sex = sex.value.trim().ifBlank { null },
                        bloodType = bloodType.value.trim().ifBlank { null },
                        allergies = allergies.value.trim().ifBlank { null },
                        chronicNotes = chronic.value.trim().ifBlank { null },
                        doctorName = doctor.value.trim().ifBlank { null },
                        doctorPhone = doctorPhone.value.trim().ifBlank { null },
                        notifyEnabled = if (session.familyId == null) notify.value else null,
                        emailReminders = if (session.familyId == null) emailRem.value else null
                    )
                )
            },
            enabled = !vm.profileBusy && !vm.isOffline,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Teal, contentColor = NavyDeep),
            content = { with(ProfileSaveButtonContent(vm)) { Content() } }
        )
        // The same isOffline flag that disables the button also shows this hint, so the user sees
        // why saving is unavailable.
        if (vm.isOffline) {
            Text("Редактирование недоступно офлайн", color = Coral,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 4.dp))
        }
    }
}
