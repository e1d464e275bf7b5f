/*
 * Uploads a picked PDF by copying the content URI to a local file off the main thread, sending it
 * with its MIME type under the family id, and passing the response to handleUploadResult; the copy
 * is deleted afterward, even if the upload throws.
 */
package ru.lanlanex.pulse.ui.scan

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient

internal suspend fun uploadPdf(
    context: Context, uri: Uri, api: ApiClient, familyId: String,
    status: MutableState<String?>, vm: PulseViewModel, recognizingDocId: MutableState<String?>,
) {
    val name = queryDisplayName(context, uri) ?: "document_${System.currentTimeMillis()}.pdf"
    val file = withContext(Dispatchers.IO) { copyPickedPdf(context, uri, name) }
    try {
        // Copies shorter than 64 bytes count as empty and are never sent.
        if (file.length() >= 64) {
            val mime = context.contentResolver.getType(uri) ?: "application/pdf"
            val resp = api.uploadFile(file, mime, familyId)
            handleUploadResult(vm, status, recognizingDocId, resp)
        } else status.value = "Файл пустой"
    } finally { file.delete() }
}
