/*
 * Renders an admin moderation screen that reads users, a summary and an audit log from the
 * PulseViewModel and sends approval and password-reset actions back to it. AdminScreen loads data
 * when it is first shown and again on pull-to-refresh. It shows two summary chips, then switches
 * by tab between a user list and an audit list. Local remembered state holds the selected tab, the
 * pending-only filter, and the user whose password dialog is open along with the typed password.
 * StatChip and UserRow only draw what they are given and report clicks through callbacks.
 */
package ru.lanlanex.pulse.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.AdminUserDto
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.coral
import ru.lanlanex.pulse.ui.theme.navyDeep
import ru.lanlanex.pulse.ui.theme.teal

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminScreen(vm: PulseViewModel, padding: PaddingValues, onBack: () -> Unit) {
    // Keyed on Unit, so the load runs once when the screen enters composition and not on each
    // recomposition; after that, only pull-to-refresh reloads the data.
    LaunchedEffect(Unit) { vm.loadAdmin() }
    // Index 0 is the user list and 1 is the audit log; remember keeps it across recompositions but
    // not across leaving the screen.
    var tab by remember { mutableIntStateOf(0) }
    // Starts as true, so the list first opens on pending users only.
    var filterPending by remember { mutableStateOf(true) }
    // A non-null value opens the password dialog for that user, and setting it back to null closes
    // the dialog.
    var pwdUser by remember { mutableStateOf<AdminUserDto?>(null) }
    var pwd by remember { mutableStateOf("") }
    // Recomputed on every recomposition from vm.adminUsers. When the filter is off, !filterPending
    // is true and every user passes. When it is on, only users who are unapproved and not ADMIN
    // remain, so an unapproved ADMIN is hidden from the pending view.
    val users = vm.adminUsers.filter { !filterPending || (!it.approved && it.role != "ADMIN") }

    // The refresh indicator is bound to vm.adminBusy, so it shows whenever the view model is busy,
    // not only after a pull.
    PullToRefreshBox(
        isRefreshing = vm.adminBusy,
        onRefresh = { vm.loadAdmin() },
        modifier = Modifier.fillMaxSize().padding(padding),
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        "Админ",
                        color = teal,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        "Модерация пользователей",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f),
                    )
                }
                TextButton(onClick = onBack) { Text("Назад", color = teal) }
            }

            // The chip row is drawn only once a summary exists, and null counts in it show as 0.
            vm.adminSummary?.let { s ->
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both chips have weight 1f, so they split the row width evenly.
                    StatChip("Всего", "${s.totalUsers ?: 0}", Modifier.weight(1f))
                    StatChip("Ожидают", "${s.pendingApprovals ?: 0}", Modifier.weight(1f))
                }
            }

            PrimaryTabRow(
                selectedTabIndex = tab,
                containerColor = cardBg.copy(alpha = 0.4f),
                contentColor = teal,
            ) {
                Tab(tab == 0, { tab = 0 }, text = { Text("Пользователи") })
                Tab(tab == 1, { tab = 1 }, text = { Text("Журнал") })
            }

            // The full-screen spinner appears only while loading with no users yet, on either tab.
            // On later refreshes the existing lists stay visible under the pull indicator.
            if (vm.adminBusy && vm.adminUsers.isEmpty()) {
                Column(
                    Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) { CircularProgressIndicator(color = teal) }
            } else when (tab) {
                0 -> LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = 20.dp),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The filter header is the first list item, so it scrolls away with the rows.
                    item {
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                if (filterPending) "Ожидают" else "Все",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                            )
                            TextButton(onClick = { filterPending = !filterPending }) {
                                Text(if (filterPending) "Показать всех" else "Показать ожидающих", color = teal)
                            }
                        }
                    }
                    // This checks the filtered list, so the message can appear while the filter is
                    // on even though approved users exist.
                    if (users.isEmpty()) item {
                        Text(
                            "Нет пользователей.",
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        )
                    }
                    // Keys are user ids; LazyColumn needs them unique and fails on a duplicate
                    // key. Each callback reads users[i] from the list of the composition that drew
                    // the row.
                    items(users.size, key = { users[it].id }) { i ->
                        UserRow(
                            dto = users[i],
                            onApprove = { vm.setUserApproval(users[i].id, true) },
                            onReject = { vm.setUserApproval(users[i].id, false) },
                            onPassword = { pwdUser = users[i]; pwd = "" },
                        )
                    }
                }
                1 -> LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = 20.dp),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Audit entries are shown unfiltered in the order the view model holds them,
                    // keyed by entry id under the same uniqueness rule.
                    val entries = vm.adminAudit
                    items(entries.size, key = { entries[it].id }) { i ->
                        val e = entries[i]
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(cardBg)
                                .padding(12.dp),
                        ) {
                            // A null action renders as an empty line rather than being skipped.
                            Text(e.action ?: "", color = teal, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                            Text(e.adminEmail, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
                            // The viewed user and timestamp are joined with " · ", and null parts are
                            // dropped. The timestamp keeps its first 16 characters, year through
                            // minutes in ISO-8601 form, with the "T" separator turned into a
                            // space. When both parts are null the line is left out.
                            val meta = listOfNotNull(e.viewedUser?.let { it.email ?: it.name ?: it.id }, e.createdAt.take(16).replace("T", " ")).joinToString(" · ")
                            if (meta.isNotEmpty()) {
                                Text(meta, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }
        }
    }

    // The dismiss request, Cancel and the confirm button all set pwdUser to null. The confirm
    // click starts the reset and closes the dialog at once, without waiting for any result.
    pwdUser?.let { u ->
        AlertDialog(
            onDismissRequest = { pwdUser = null },
            confirmButton = {
                Button(
                    onClick = { vm.resetUserPassword(u.id, pwd); pwdUser = null },
                    enabled = pwd.length >= 8,
                ) { Text("Сменить") }
            },
            dismissButton = { TextButton(onClick = { pwdUser = null }) { Text("Отмена") } },
            title = { Text("Новый пароль") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The email is shown so the admin can see whose password is being changed.
                    Text(u.email, style = MaterialTheme.typography.bodySmall)
                    // PasswordVisualTransformation only masks the characters on screen; pwd itself
                    // holds the plain text.
                    OutlinedTextField(
                        value = pwd,
                        onValueChange = { pwd = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Новый пароль (мин. 8 символов)") },
                        visualTransformation = PasswordVisualTransformation(),
                    )
                }
            },
        )
    }
}

/**
 * Draws a rounded card with a dimmed label above a bold teal value. The caller's modifier comes
 * first in the chain, so a weight or size it passes applies before clipping, background and
 * padding.
 */
@Composable
private fun StatChip(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(cardBg)
            .padding(12.dp),
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
        Text(value, color = teal, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Draws one user card: the name falling back to the email, the email, a status line with document
 * and lab-result counts, and action buttons for non-admins. Every action is passed up through the
 * callbacks.
 */
@Composable
internal fun UserRow(
    dto: AdminUserDto,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onPassword: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(cardBg)
            .padding(14.dp),
    ) {
        // When name is null, the email appears both as the title and on the line below.
        Text(dto.name ?: dto.email, fontWeight = FontWeight.SemiBold)
        Text(dto.email, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall)
        // Admins are labelled approved whatever their approved flag says, which matches the
        // pending rule used for the list filter; the colour follows the label.
        val pending = !dto.approved && dto.role != "ADMIN"
        val status = if (pending) "⏳ ожидает" else "✓ одобрен"
        // A null _count, or a null field inside it, shows as 0; for example, a user with no _count
        // reads "… · 0 док · 0 анализов".
        Text(
            "$status · ${dto._count?.documents ?: 0} док · ${dto._count?.labResults ?: 0} анализов",
            modifier = Modifier.padding(top = 4.dp),
            color = if (pending) coral else teal,
            style = MaterialTheme.typography.labelSmall,
        )
        // ADMIN users get no buttons at all, so they cannot be approved, rejected or have their
        // password reset from this card.
        if (dto.role != "ADMIN") {
            Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Exactly one of the two buttons shows: unapproved users get Approve, and approved
                // users get Reject, which calls onReject. The password button follows either way.
                if (!dto.approved) {
                    Button(onClick = onApprove, colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = navyDeep)) { Text("Одобрить") }
                } else {
                    TextButton(onClick = onReject) { Text("Отклонить", color = coral) }
                }
                TextButton(onClick = onPassword) { Text("Сбросить пароль", color = teal) }
            }
        }
    }
}
