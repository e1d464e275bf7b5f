/*
 * Turns the scan screen's camera shutter, gallery pick and document pick into uploads, and reads
 * an upload's answer into shared Compose state. All three starts share one busy flag, so a start
 * while an upload runs is dropped. They also share one status line, set to "Загрузка…" at the
 * start and to the outcome or error at the end. The shutter asks for camera permission before it
 * captures anything. The two picks go through startPickedUpload, which launches the upload in the
 * given scope. handleUploadResult sets recognizingDocId for a returned document unless its status
 * is DONE.
 */
package ru.lanlanex.pulse.ui.scan

import android.content.Context
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.UploadResponse

/**
 * Reads an upload's answer into the status line. A document still being processed is remembered in
 * recognizingDocId for polling.
 */
internal fun handleUploadResult(
    vm: PulseViewModel,
    status: MutableState<String?>,
    recognizingDocId: MutableState<String?>,
    response: UploadResponse,
) {
    // Only the first returned document is read; any further ones are ignored.
    val doc = response.documents?.firstOrNull()
    if (doc == null) {
        // With no document, the status falls back from the response's error to the first skipped
        // file's error to a fixed text, and recognizingDocId keeps its old value.
        status.value = response.error ?: response.skipped?.firstOrNull()?.error ?: "Не удалось загрузить"
        return
    }
    when (doc.status) {
        "PENDING", "PROCESSING" -> {
            // No success is reported to the view model while recognition runs.
            status.value = "Бланк загружен"
            recognizingDocId.value = doc.id
            return
        }
        "DONE" -> {
            // DONE reports success and leaves recognizingDocId as it was, since recognition has
            // already finished.
            vm.setUploadSuccess("Бланк загружен — смотрите «Анализы»")
            status.value = "✓ Загружено"
            return
        }
    }
    // Any other status string is still reported as uploaded, and its id is kept in
    // recognizingDocId.
    vm.setUploadSuccess("Бланк загружен")
    status.value = "✓ Загружено"
    recognizingDocId.value = doc.id
}

/** The shutter: asks for the camera first, then captures one photo and uploads it. */
@OptIn(ExperimentalPermissionsApi::class)
internal fun takeAndUploadPhoto(
    permissionState: PermissionState, hapticFeedback: HapticFeedback, context: Context, imageCapture: ImageCapture,
    status: MutableState<String?>, recognizingDocId: MutableState<String?>, scope: CoroutineScope, api: ApiClient,
    familyId: String, vm: PulseViewModel, busy: MutableState<Boolean>,
) {
    if (!permissionState.status.isGranted) {
        // This call only asks for permission and captures nothing afterwards, so the user must tap
        // again once permission is granted.
        permissionState.launchPermissionRequest()
        return
    }
    // The busy check comes after the permission step, so a permission request goes through even
    // while an upload runs.
    if (busy.value) return
    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    // busy is set before capture starts, so a second tap during capture is dropped. onErr clears
    // it itself, because uploadScannedPhoto never runs on that path.
    busy.value = true
    status.value = "Загрузка…"
    // uploadScannedPhoto resets busy itself, whatever the upload gives.
    capturePhoto(context, imageCapture, onOk = { file ->
        scope.launch { uploadScannedPhoto(file, api, familyId, status, vm, recognizingDocId, busy) }
    }, onErr = { busy.value = false; status.value = "Ошибка съёмки" })
}

/** The gallery pick's result: a cancelled pick (null) sends nothing. */
internal fun uploadPickedImage(
    context: Context, api: ApiClient, familyId: String, status: MutableState<String?>, vm: PulseViewModel,
    recognizingDocId: MutableState<String?>, hapticFeedback: HapticFeedback, scope: CoroutineScope,
    busy: MutableState<Boolean>, uri: Uri?,
) {
    // A null uri returns before haptics or busy change, so a cancelled pick leaves all state
    // untouched.
    if (uri == null) return
    startPickedUpload(hapticFeedback, scope, status, busy) {
        uploadGalleryImage(context, uri, api, familyId, status, vm, recognizingDocId)
    }
}

/** The document pick's result: a cancelled pick (null) sends nothing. */
internal fun uploadPickedDocument(
    context: Context, api: ApiClient, familyId: String, status: MutableState<String?>, vm: PulseViewModel,
    recognizingDocId: MutableState<String?>, hapticFeedback: HapticFeedback, scope: CoroutineScope,
    busy: MutableState<Boolean>, uri: Uri?,
) {
    if (uri == null) return
    startPickedUpload(hapticFeedback, scope, status, busy) {
        uploadPdf(context, uri, api, familyId, status, vm, recognizingDocId)
    }
}

// One upload at a time; a failure ends up in the status line and busy is always reset.
private fun startPickedUpload(
    hapticFeedback: HapticFeedback, scope: CoroutineScope, status: MutableState<String?>,
    busy: MutableState<Boolean>, block: suspend () -> Unit,
) {
    // A start while busy is dropped silently, with no haptic feedback and no status change.
    if (busy.value) return
    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    // busy is set before launch, so a second call that arrives before the coroutine starts is
    // already refused.
    busy.value = true
    status.value = "Загрузка…"
    scope.launch {
        try {
            block()
        } catch (e: Exception) {
            // A blank or missing message falls back to the fixed text; for example, an exception
            // whose message is " " shows "Ошибка загрузки".
            status.value = e.message?.ifBlank { null } ?: "Ошибка загрузки"
        } finally {
            // This runs on success, failure and cancellation alike, so a finished upload never
            // blocks the next one.
            busy.value = false
        }
    }
}
