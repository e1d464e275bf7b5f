/*
 * Shows the family-member profile (medical card) screen: it loads data through the view model,
 * copies the loaded profile into editable local states, and lays everything out in one scrolling
 * list. The list holds the header and family members, the editable fields, a save action, share
 * links and a logout action. Edits live only in those local states until the save item reads them
 * back from the shared state holders. A small clipboard helper at the end is used by other parts
 * of the package.
 */
package ru.lanlanex.pulse.ui.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.SessionStore

@Composable
fun ProfileScreen(
    vm: PulseViewModel,
    session: SessionStore,
    padding: PaddingValues,
    onLogout: () -> Unit,
    onBack: () -> Unit = {},
) {
    // Keying the effect on the active family makes it rerun whenever the user switches family, so
    // the profile and share links are reloaded for that family.
    val familyId = vm.activeFamilyId
    LaunchedEffect(familyId) {
        // Bootstrap is refreshed only when it is still missing; profile and share links are loaded
        // on every run regardless.
        if (vm.bootstrap == null) vm.refresh()
        vm.loadProfile()
        vm.loadShareLinks()
    }

    val profile = vm.profile
    // Every field state is keyed on the profile object, so any newly loaded profile resets all
    // fields and discards unsaved edits. With no profile yet, text fields start empty.
    val nameState = remember(profile) { mutableStateOf(profile?.name ?: "") }
    var name by nameState
    // Keeps at most the first ten characters, so a longer stored value such as a date with a time
    // part is shown only by its leading ten; shorter values pass through unchanged.
    val birthDateState = remember(profile) { mutableStateOf(profile?.birthDate?.take(10) ?: "") }
    var birthDate by birthDateState
    val sexState = remember(profile) { mutableStateOf(profile?.sex ?: "") }
    var sex by sexState
    val bloodTypeState = remember(profile) { mutableStateOf(profile?.bloodType ?: "") }
    var bloodType by bloodTypeState
    val allergiesState = remember(profile) { mutableStateOf(profile?.allergies ?: "") }
    var allergies by allergiesState
    val chronicNotesState = remember(profile) { mutableStateOf(profile?.chronicNotes ?: "") }
    var chronicNotes by chronicNotesState
    val doctorNameState = remember(profile) { mutableStateOf(profile?.doctorName ?: "") }
    var doctorName by doctorNameState
    val doctorPhoneState = remember(profile) { mutableStateOf(profile?.doctorPhone ?: "") }
    var doctorPhone by doctorPhoneState
    // Push reminders default to on: a null profile or null flag yields true, and only an explicit
    // false turns it off.
    val notifyEnabledState = remember(profile) { mutableStateOf(profile?.notifyEnabled != false) }
    var notifyEnabled by notifyEnabledState
    // Email reminders default to off: only an explicit true turns the box on.
    val emailRemindersState = remember(profile) { mutableStateOf(profile?.emailReminders == true) }
    var emailReminders by emailRemindersState

    val ctx = LocalContext.current
    val bootstrap = vm.bootstrap

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item { ProfileHeader(session, onBack) }
        item { ProfileIntro(vm) }

        val members = bootstrap?.familyMembers ?: emptyList()
        // The row count comes from the member list, and each row's content object is handed the
        // whole list plus the row index.
        items(members.size) { with(ProfileFamilyItemContent(members, vm)) { invoke(it) } }

        item { ProfileSectionGap() }

        // The loading text replaces the form only before the first profile arrives; later reloads
        // keep the fields visible while busy.
        if (vm.profileBusy && profile == null) {
            item { Text("Загружаем медкарту…", style = MaterialTheme.typography.bodySmall) }
        } else {
            item { ProfileField("Имя", name) { name = it } }
            item { ProfileField("Дата рождения", birthDate) { birthDate = it } }
            item {
                FhirChoiceField(
                    label = "Пол",
                    options = listOf("female" to "Женский", "male" to "Мужской", "other" to "Другое"),
                    value = sex,
                ) { sex = it }
            }
            item {
                FhirChoiceField(
                    label = "Группа крови",
                    options = listOf("I" to "I", "II" to "II", "III" to "III", "IV" to "IV"),
                    value = bloodType,
                ) { bloodType = it }
            }
            item { ProfileField("Аллергии", allergies) { allergies = it } }
            item { ProfileField("Хронические заболевания", chronicNotes) { chronicNotes = it } }
            item { ProfileField("Лечащий врач", doctorName) { doctorName = it } }
            item { ProfileField("Телефон врача", doctorPhone) { doctorPhone = it } }

            // The reminder toggles are shown only when the session has no family id; otherwise
            // they are hidden but their states still reach the save item.
            if (session.familyId == null) {
                item {
                    // Both the whole row and the checkbox write the same state, so tapping either
                    // the text or the box toggles it.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .clickable { emailReminders = !emailReminders }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = emailReminders, onCheckedChange = { emailReminders = it })
                        Text("Email-напоминания", style = MaterialTheme.typography.bodySmall)
                    }
                }
                item {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .clickable { notifyEnabled = !notifyEnabled }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = notifyEnabled, onCheckedChange = { notifyEnabled = it })
                        Text("Push-напоминания в приложении", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            // The save item receives the state holders rather than their current values, so it can
            // read the latest edits when saving.
            item {
                with(
                    ProfileSaveItem(
                        vm, nameState, birthDateState, sexState, bloodTypeState, allergiesState, chronicNotesState,
                        doctorNameState, doctorPhoneState, session, notifyEnabledState, emailRemindersState,
                    ),
                ) { Content() }
            }
        }

        item {
            Text(
                "Данные хранятся на защищённом сервере. Экспорт в PDF/JSON—из облачного аккаунта на веб-портале.",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 8.dp).fillMaxWidth(),
            )
            // The error and info notes share the footer item, appearing under the storage note
            // only while the view model holds them.
            vm.error?.let { err -> ProfileError(err) }
            vm.infoMessage?.let { note -> ProfileNotice(note) }
        }

        item { with(ProfileShareItem(vm)) { Content() } }
        // Share links are rendered like family members: the count comes from the list size, and
        // the context is passed along so a link can be copied.
        items(vm.shareLinks.size) { with(ProfileShareLinkItemContent(vm.shareLinks, ctx, vm)) { invoke(it) } }

        item { with(ProfileLogoutItem(vm, onLogout)) { Content() } }
    }
}

@Composable
private fun ProfileField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
) {
    // Line mode depends on exact label text, so renaming the allergy or chronic-disease labels
    // would switch those fields back to single-line.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        // Free-text medical notes may span several lines
        singleLine = label != "Аллергии" && label != "Хронические заболевания",
        shape = RoundedCornerShape(12.dp),
    )
}

/**
 * Places the text on the system clipboard as a plain-text clip labelled with the app name; the
 * cast assumes the clipboard service is returned as a ClipboardManager.
 */
internal fun copy(ctx: Context, text: String) {
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("Пульс+", text))
}
