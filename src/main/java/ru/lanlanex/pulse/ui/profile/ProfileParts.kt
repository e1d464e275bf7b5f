/*
 * Small building blocks for the profile screen: the account header, a line naming whose card is
 * shown, labels for family-member chips, a picker for coded values and short status texts. They
 * read the signed-in account from SessionStore and the active member from the view model's
 * bootstrap. They report choices only through callbacks and hold no state themselves.
 */
package ru.lanlanex.pulse.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.FamilyMemberDto
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.ui.theme.Coral
import ru.lanlanex.pulse.ui.theme.Teal

/** The signed-in account, with the way back. */
@Composable
internal fun ProfileHeader(session: SessionStore, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // Without a stored name the header reads «Профиль», and the email line is left out
            // when no email is stored.
            Text(session.userName ?: "Профиль", style = MaterialTheme.typography.headlineSmall, color = Teal, fontWeight = FontWeight.Bold)
            session.userEmail?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        TextButton(onClick = onBack) { Text("Назад", color = Teal) }
    }
}

/** Whose medical card the fields below show; the chips under it switch the member. */
@Composable
internal fun ProfileIntro(vm: PulseViewModel) {
    // Falls back to the account owner's own name when no family member is active, and to «—»
    // before the bootstrap has loaded.
    val active = vm.bootstrap?.activeFamily?.name ?: vm.bootstrap?.user?.name
    Text(
        "Медкарта: ${active ?: "—"} · выберите члена семьи ниже",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
    )
}

@Composable
internal fun ProfileFamilyChipLabel(m: FamilyMemberDto) {
    // A member with no relation shows only the name.
    Text(listOfNotNull(m.name, m.relation).joinToString(" · "))
}

@Composable
internal fun ProfileSectionGap() {
    Spacer(Modifier.height(12.dp))
}

/** A choice among coded values (FHIR codes such as "female"); the code is what is stored. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FhirChoiceField(
    label: String,
    options: List<Pair<String, String>>,
    value: String,
    onChange: (String) -> Unit,
) {
    Column {
        Text(label, style = MaterialTheme.typography.labelMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip whose code equals value is selected, and onChange receives the code, not
            // the title. A value matching no code leaves every chip unselected; with value
            // "female", only the pair whose first item is "female" is marked.
            options.forEach { (code, title) ->
                FilterChip(selected = value == code, onClick = { onChange(code) }, label = { Text(title) })
            }
        }
    }
}

@Composable
internal fun ProfileError(err: String) {
    // Failures show in coral, while ProfileNotice below uses teal for its messages.
    Text(err, color = Coral, style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun ProfileNotice(note: String) {
    Text(note, color = Teal, style = MaterialTheme.typography.bodySmall)
}

/** Label of ProfileShareItem's button. */
@Composable
internal fun ProfileCreateShareContent() {
    Text("Создать ссылку на 72 ч")
}

@Composable
internal fun ProfileLogoutBtnText() {
    Text("Выйти из аккаунта")
}
