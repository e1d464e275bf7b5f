/*
 * Holds the state the app's screens observe and fills it from the server through api.api() calls
 * launched in viewModelScope. Loads tied to a family read session.familyId once and drop any reply
 * that arrives after the family has changed. Bootstrap, snapshot and documents are written to
 * PulseCache on success; on failure they are read back from it, and the offline flag and label are
 * set. Changes such as doses, medications and appointments go through updateState and then reload
 * the snapshot. Each outcome is reported through infoMessage or through error, where friendlyError
 * turns the exception into text; selectFamily and logout reset the state.
 */
package ru.lanlanex.pulse

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import ru.lanlanex.pulse.data.AddApptBody
import ru.lanlanex.pulse.data.AdminAuditRow
import ru.lanlanex.pulse.data.AdminPasswordPatch
import ru.lanlanex.pulse.data.AdminSummaryDto
import ru.lanlanex.pulse.data.AdminUserDto
import ru.lanlanex.pulse.data.AgentReport
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.ApprovalPatch
import ru.lanlanex.pulse.data.BootstrapResponse
import ru.lanlanex.pulse.data.ChatMessage
import ru.lanlanex.pulse.data.ChatRequest
import ru.lanlanex.pulse.data.CreateFamilyRequest
import ru.lanlanex.pulse.data.CreateShareRequest
import ru.lanlanex.pulse.data.DocumentDto
import ru.lanlanex.pulse.data.FamilyCard
import ru.lanlanex.pulse.data.HmIndicator
import ru.lanlanex.pulse.data.HmSnapshot
import ru.lanlanex.pulse.data.ManualLabRequest
import ru.lanlanex.pulse.data.ProfileDto
import ru.lanlanex.pulse.data.ProfileUpdateBody
import ru.lanlanex.pulse.data.PulseCache
import ru.lanlanex.pulse.data.SessionStore
import ru.lanlanex.pulse.data.ShareLinkDto
import ru.lanlanex.pulse.data.StateUpdateBody
import ru.lanlanex.pulse.data.ToggleDoseBody
import ru.lanlanex.pulse.data.VisitPrepRequest
import ru.lanlanex.pulse.data.VisitPrepResponse

/**
 * Every property is Compose state that the UI reads, and most setters are private, so only these
 * methods change them. session.familyId decides which family a load asks for, and activeFamilyId
 * mirrors it for the UI.
 */
class PulseViewModel(
    internal val session: SessionStore,
    internal val api: ApiClient,
    private val cache: PulseCache,
) : ViewModel() {

    /**
     * Stays null until the first refresh succeeds or finds a cached copy, and goes back to null
     * after selectFamily or logout.
     */
    var bootstrap by mutableStateOf<BootstrapResponse?>(null)
        private set
    var snapshot by mutableStateOf<HmSnapshot?>(null)
        private set
    var agentReport by mutableStateOf<AgentReport?>(null)
        private set
    var documents by mutableStateOf<List<DocumentDto>>(emptyList())
        private set
    var profile by mutableStateOf<ProfileDto?>(null)
        private set
    var familyCards by mutableStateOf<List<FamilyCard>>(emptyList())
        private set
    var shareLinks by mutableStateOf<List<ShareLinkDto>>(emptyList())
        private set
    var visitPrep by mutableStateOf<VisitPrepResponse?>(null)
        internal set
    /**
     * Holds the whole conversation: sendChat sends every message in it with each request, so
     * clearing it on a family switch or logout starts a new history.
     */
    val chatMessages = mutableStateListOf<ChatMessage>()
    var selectedIndicator by mutableStateOf<HmIndicator?>(null)
        private set
    /**
     * refresh, loadSnapshot and loadFamilyOverview all set this flag, and each sets it back to
     * false in its own finally block, without regard to the others.
     */
    var loading by mutableStateOf(false)
        private set
    var profileBusy by mutableStateOf(false)
        private set
    var chatBusy by mutableStateOf(false)
        private set
    var visitPrepBusy by mutableStateOf(false)
        private set
    var shareBusy by mutableStateOf(false)
        private set
    /**
     * Set only by setOffline, when cached data is shown in place of a server reply, and cleared by
     * clearOffline after a successful bootstrap, snapshot or family overview load.
     */
    var isOffline by mutableStateOf(false)
        private set
    var offlineLabel by mutableStateOf<String?>(null)
        private set
    /**
     * Holds a single message, so each new failure overwrites the last one; refresh, loadSnapshot
     * and loadAdmin set it to null when they start.
     */
    var error by mutableStateOf<String?>(null)
        internal set
    var infoMessage by mutableStateOf<String?>(null)
        internal set
    var uploadMessage by mutableStateOf<String?>(null)
        private set
    /**
     * Null is also the id the owner's own card carries in loadFamilyOverview.
     */
    var activeFamilyId by mutableStateOf(session.familyId)
        private set
    var adminUsers by mutableStateOf<List<AdminUserDto>>(emptyList())
        private set
    var adminSummary by mutableStateOf<AdminSummaryDto?>(null)
        private set
    var adminAudit by mutableStateOf<List<AdminAuditRow>>(emptyList())
        private set
    var adminBusy by mutableStateOf(false)
        private set

    /**
     * Fetches the bootstrap for the current family and caches it. If the request fails, the cached
     * copy is shown with an offline label, and only when no copy exists is the failure reported as
     * an error.
     */
    fun refresh() {
        viewModelScope.launch {
            // The family is read once, and a reply or failure that lands after a switch to another
            // family is dropped, so it is neither shown nor cached under the new one.
            val fid = session.familyId
            loading = true
            error = null
            try {
                val b = api.api().bootstrap(fid)
                // The request suspends, so the family can change while it is running; this check
                // keeps the reply from being written under another family's key.
                if (fid != session.familyId) return@launch
                bootstrap = b
                cache.saveBootstrap(fid, b)
                clearOffline()
            } catch (e: Exception) {
                if (fid != session.familyId) return@launch
                val cached = cache.loadBootstrap(fid)
                if (cached != null) {
                    bootstrap = cached
                    // The key "boot" has to match the section that saveBootstrap writes, or the
                    // age label falls back to the generic text.
                    setOffline(cache.cachedAt("boot", fid))
                } else {
                    error = friendlyError(e)
                }
            } finally {
                loading = false
            }
        }
    }

    fun loadSnapshot() {
        viewModelScope.launch {
            // As in refresh, the family is read once.
            val fid = session.familyId
            loading = true
            error = null
            try {
                val s = api.api().snapshot(fid)
                if (fid != session.familyId) return@launch
                snapshot = s
                cache.saveSnapshot(fid, s)
                clearOffline()
            } catch (e: Exception) {
                if (fid != session.familyId) return@launch
                val cached = cache.loadSnapshot(fid)
                if (cached != null) {
                    snapshot = cached
                    setOffline(cache.cachedAt("snap", fid))
                } else {
                    error = friendlyError(e)
                }
            } finally {
                loading = false
            }
        }
    }

    fun loadDocuments() {
        viewModelScope.launch {
            // As in refresh, the family is read once.
            val fid = session.familyId
            try {
                // A reply with no documents field counts as an empty list. This load leaves the
                // loading flag alone and does not clear the offline state on success.
                val list = api.api().documents(fid).documents ?: emptyList()
                if (fid != session.familyId) return@launch
                documents = list
                cache.saveDocuments(fid, list)
            } catch (e: Exception) {
                if (fid != session.familyId) return@launch
                val cached = cache.loadDocuments(fid)
                if (cached != null) {
                    documents = cached
                    setOffline(cache.cachedAt("docs", fid))
                } else {
                    error = friendlyError(e)
                }
            }
        }
    }

    /**
     * Not cached and without the family-change check, so a failure keeps the previous profile and
     * only sets error.
     */
    fun loadProfile() {
        viewModelScope.launch {
            profileBusy = true
            try {
                profile = api.api().profile(session.familyId)
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                profileBusy = false
            }
        }
    }

    fun saveProfile(body: ProfileUpdateBody) {
        viewModelScope.launch {
            profileBusy = true
            try {
                api.api().updateProfile(session.familyId, body)
                // loadProfile and refresh each launch their own coroutine, so the success message
                // is set before either of them finishes.
                loadProfile()
                refresh()
                infoMessage = "Профиль сохранён"
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                profileBusy = false
            }
        }
    }

    /**
     * Sends the name trimmed, turns a blank unit into null and passes the dates and bounds through
     * unchanged. The new lab only shows up once the snapshot reload that follows has finished.
     */
    fun addManualLab(
        name: String,
        value: Double,
        unit: String,
        refMin: Double?,
        refMax: Double?,
        takenAt: String,
    ) {
        viewModelScope.launch {
            try {
                api.api().addManualLab(
                    session.familyId,
                    ManualLabRequest(
                        name = name.trim(),
                        value = value,
                        unit = unit.trim().ifBlank { null },
                        refMin = refMin,
                        refMax = refMax,
                        takenAt = takenAt,
                    ),
                )
                loadSnapshot()
                infoMessage = "Показатель добавлен"
            } catch (e: Exception) {
                error = friendlyError(e)
            }
        }
    }

    /**
     * The add dialog's form of addManualLab: a comma decimal such as "6,1" reads as 6.1, bounds
     * that do not parse are sent as null, and a value that does not parse saves nothing.
     */
    fun addLabResult(name: String, value: String, unit: String, date: String, refMin: String, refMax: String) {
        val v = value.replace(',', '.').toDoubleOrNull() ?: return
        addManualLab(name, v, unit, refMin.replace(',', '.').toDoubleOrNull(), refMax.replace(',', '.').toDoubleOrNull(), date)
    }

    /**
     * Starts both loads as separate coroutines, so they run at the same time and can finish in
     * either order.
     */
    fun loadMedcard() {
        loadSnapshot()
        loadDocuments()
    }

    fun loadInsights() {
        viewModelScope.launch {
            try {
                agentReport = api.api().insights(session.familyId)
            } catch (_: Exception) {
                // failures are ignored; the previous report stays
            }
        }
    }

    /**
     * Non-admins get nothing: no request, no flag change. The three requests run in order, and if
     * the second fails the summary has already been updated while the users and audit lists keep
     * their old values.
     */
    fun loadAdmin() {
        if (!session.isAdmin) return
        viewModelScope.launch {
            adminBusy = true
            error = null
            try {
                adminSummary = api.api().adminSummary()
                adminUsers = api.api().adminUsers()
                adminAudit = api.api().adminAudit()
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                adminBusy = false
            }
        }
    }

    fun setUserApproval(userId: String, approved: Boolean) {
        viewModelScope.launch {
            try {
                api.api().adminApproval(userId, ApprovalPatch(approved))
                // Reloads all the admin data so the user list shows the new approval state.
                loadAdmin()
                infoMessage = if (approved) "Пользователь одобрен" else "Доступ отозван"
            } catch (e: Exception) {
                error = friendlyError(e)
            }
        }
    }

    fun resetUserPassword(userId: String, password: String) {
        viewModelScope.launch {
            try {
                // The password goes out exactly as given, with no trimming. On success only a
                // message is shown and nothing is reloaded.
                api.api().adminResetPassword(userId, AdminPasswordPatch(password))
                infoMessage = "Пароль обновлён"
            } catch (e: Exception) {
                error = friendlyError(e)
            }
        }
    }

    /**
     * Builds the card list with one bootstrap call for the owner (id null) and then one more for
     * each member, in sequence. For two members that is four requests in all, counting the member
     * list. If any request fails, no cards are set and the previous familyCards stays.
     */
    fun loadFamilyOverview() {
        viewModelScope.launch {
            loading = true
            error = null
            try {
                val boot = api.api().bootstrap(null)
                val members = api.api().familyMembers()
                val cards = mutableListOf<FamilyCard>()
                // Without a user name the owner card uses the same label as its relation.
                val ownerName = boot.user?.name ?: "Я"
                cards.add(
                    FamilyCard(
                        familyMemberId = null,
                        name = ownerName,
                        relation = "Я",
                        stats = boot.stats,
                    ),
                )
                for (m in members) {
                    val mBoot = api.api().bootstrap(m.id)
                    cards.add(
                        FamilyCard(
                            familyMemberId = m.id,
                            name = m.name,
                            relation = m.relation ?: "член семьи",
                            stats = mBoot.stats,
                        ),
                    )
                }
                familyCards = cards
                clearOffline()
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                loading = false
            }
        }
    }

    fun loadShareLinks() {
        viewModelScope.launch {
            try {
                shareLinks = api.api().shareLinks(session.familyId)
            } catch (e: Exception) {
                // While cached data is being shown, a failure here adds no error on top of the
                // offline label.
                if (!isOffline) error = friendlyError(e)
            }
        }
    }

    /**
     * Choosing the family that is already active only reloads it. Any other choice clears
     * everything tied to a family and then loads the new one. familyCards and the admin data are
     * kept, because they do not belong to a single family.
     */
    fun selectFamily(id: String?) {
        if (activeFamilyId == id) {
            refresh()
            return
        }
        // The session has to change first: loads already running compare against it and drop their
        // replies, and the refresh below reads the family from it.
        session.familyId = id
        activeFamilyId = id
        bootstrap = null
        snapshot = null
        agentReport = null
        documents = emptyList()
        profile = null
        shareLinks = emptyList()
        visitPrep = null
        chatMessages.clear()
        selectedIndicator = null
        clearOffline()
        refresh()
    }

    fun selectIndicator(ind: HmIndicator?) {
        selectedIndicator = ind
    }

    /**
     * Sends an update with only toggleDose set and then reloads the snapshot, so the screen shows
     * the dose state as the server holds it.
     */
    fun toggleDose(medId: String, time: String) {
        viewModelScope.launch {
            try {
                api.api().updateState(session.familyId, StateUpdateBody(toggleDose = ToggleDoseBody(medId, time)))
                loadSnapshot()
            } catch (e: Exception) {
                error = friendlyError(e)
            }
        }
    }

    /**
     * Runs addMedicationSteps, which parses the times and reports the result.
     */
    fun addMedication(name: String, dose: String, times: String) {
        viewModelScope.launch { addMedicationSteps(times, name, dose) }
    }

    /**
     * Title and date are trimmed but sent even when blank. A blank time or who becomes null.
     */
    fun addAppointment(title: String, date: String, time: String, who: String) {
        viewModelScope.launch {
            try {
                api.api().updateState(
                    session.familyId,
                    StateUpdateBody(
                        addAppt = AddApptBody(
                            title = title.trim(),
                            date = date.trim(),
                            time = time.trim().ifBlank { null },
                            who = who.trim().ifBlank { null },
                        ),
                    ),
                )
                loadSnapshot()
                infoMessage = "Визит добавлен"
            } catch (e: Exception) {
                error = friendlyError(e)
            }
        }
    }

    fun removeMedication(id: String) {
        viewModelScope.launch {
            try {
                api.api().updateState(session.familyId, StateUpdateBody(removeMed = id))
                loadSnapshot()
            } catch (e: Exception) {
                error = friendlyError(e)
            }
        }
    }

    /**
     * onResult(true) is called right after refresh and loadFamilyOverview are launched, before
     * either has finished. A failure calls onResult(false) and sets error.
     */
    fun addFamilyMember(name: String, relation: String, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            try {
                api.api().createFamilyMember(CreateFamilyRequest(name = name.trim(), relation = relation.trim()))
                refresh()
                loadFamilyOverview()
                infoMessage = "Член семьи добавлен"
                onResult(true)
            } catch (e: Exception) {
                error = friendlyError(e)
                onResult(false)
            }
        }
    }

    /**
     * The 72-hour default is sent as expiresInHours.
     */
    fun createShareLink(hours: Int = 72) {
        // shareBusy covers only the create request, not the list reload that loadShareLinks then
        // launches.
        viewModelScope.launch {
            shareBusy = true
            try {
                api.api().createShare(session.familyId, CreateShareRequest(expiresInHours = hours))
                loadShareLinks()
                infoMessage = "Ссылка создана — скопируйте из списка"
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                shareBusy = false
            }
        }
    }

    fun revokeShare(id: String) {
        viewModelScope.launch {
            try {
                api.api().revokeShare(id, session.familyId)
                loadShareLinks()
            } catch (e: Exception) {
                error = friendlyError(e)
            }
        }
    }

    /**
     * The old prep is cleared before the request, so a failure leaves visitPrep null rather than
     * showing the prep for a different appointment.
     */
    fun loadVisitPrep(appointmentId: String? = null) {
        viewModelScope.launch {
            visitPrepBusy = true
            visitPrep = null
            try {
                visitPrep = api.api().visitPrep(session.familyId, VisitPrepRequest(appointmentId = appointmentId))
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                visitPrepBusy = false
            }
        }
    }

    fun sendChat(text: String) {
        // The check runs before the launch. A blank text, or a second send while a reply is
        // pending, is dropped with no message.
        if (text.isBlank() || chatBusy) return
        viewModelScope.launch {
            chatBusy = true
            // The user's message is added before the request, so it is part of the messages list
            // sent to the server.
            chatMessages.add(ChatMessage("user", text.trim()))
            try {
                val res = api.api().chat(
                    session.familyId,
                    ChatRequest(messages = chatMessages.toList()),
                )
                // If the reply field is missing, the server's error text is shown, and if both are
                // missing a fixed fallback is shown.
                chatMessages.add(ChatMessage("assistant", res.reply ?: res.error ?: "Нет ответа"))
            } catch (e: Exception) {
                // Failures show up in the chat as an assistant message and leave the error
                // property unchanged.
                chatMessages.add(ChatMessage("assistant", friendlyError(e)))
            } finally {
                chatBusy = false
            }
        }
    }

    /**
     * Runs in the caller's coroutine rather than viewModelScope, so any exception from the
     * download goes to the caller.
     */
    suspend fun downloadDocument(docId: String, dest: File) {
        api.downloadDocument(docId, dest)
    }

    /**
     * Trailing slashes on the server URL are trimmed, so a URL ending in one or more slashes still
     * gives exactly one slash before share.
     */
    fun shareUrl(token: String): String =
        session.serverUrl.trimEnd('/') + "/share/" + token

    /**
     * Clears the session, resets the client and wipes the cache before clearing the in-memory
     * state, so the next login starts without old tokens or cached family data.
     */
    fun logout() {
        session.clear()
        api.reset()
        cache.clear()
        activeFamilyId = null
        bootstrap = null
        snapshot = null
        documents = emptyList()
        profile = null
        familyCards = emptyList()
        shareLinks = emptyList()
        adminUsers = emptyList()
        adminSummary = null
        adminAudit = emptyList()
        agentReport = null
        visitPrep = null
        chatMessages.clear()
        selectedIndicator = null
        clearOffline()
    }

    fun clearUploadMessage() {
        uploadMessage = null
    }

    fun clearInfoMessage() {
        infoMessage = null
    }

    /**
     * After an upload, both the bootstrap and the document list are reloaded, since the upload can
     * change either of them.
     */
    fun setUploadSuccess(msg: String) {
        uploadMessage = msg
        refresh()
        loadDocuments()
    }

    private fun clearOffline() {
        isOffline = false
        offlineLabel = null
    }

    /**
     * A missing timestamp gives the generic cache label instead of an age.
     */
    private fun setOffline(cachedAt: Long?) {
        isOffline = true
        offlineLabel = cachedAt?.let { formatCacheAge(it) } ?: "кэш"
    }

    /**
     * Integer division truncates the age to whole minutes. For example, 119,999 ms gives 1, which
     * counts as just now; 5 minutes ago gives the minutes text; 60 minutes or more shows the cache
     * date and time as day.month hours:minutes. A timestamp in the future gives negative minutes,
     * which also counts as just now.
     */
    internal fun formatCacheAge(ms: Long): String {
        val mins = ((System.currentTimeMillis() - ms) / 60_000).toInt()
        if (mins < 2) return "данные только что"
        if (mins < 60) return "данные $mins мин назад"
        return "данные от ${SimpleDateFormat("dd.MM HH:mm", Locale("ru")).format(Date(ms))}"
    }

    /**
     * Matches substrings of the exception message in order, and the first match wins. A message
     * that contains both 401 and timeout gives the session-expired text, and so does any message
     * with the digits 401 anywhere in it. A null or blank message ends in the generic text with
     * its unknown-error fallback.
     */
    internal fun friendlyError(e: Exception): String {
        val msg = e.message ?: ""
        return when {
            msg.contains("401") || msg.contains("Unauthorized") -> "Сессия истекла — войдите снова"
            msg.contains("503") || msg.contains("Ollama") -> "AI-сервер временно недоступен"
            msg.contains("timeout", ignoreCase = true) || msg.contains("Timeout") -> "Сервер не ответил вовремя"
            msg.contains("Unable to resolve") || msg.contains("Failed to connect") -> "Нет связи с clinic-app.example"
            else -> "Ошибка: ${msg.ifBlank { "неизвестная" }}"
        }
    }
}
