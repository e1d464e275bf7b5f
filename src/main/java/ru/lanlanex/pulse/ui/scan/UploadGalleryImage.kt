/*
 * Uploads a gallery image by copying the URI on the IO dispatcher to a timestamp-named cache file,
 * checking its size, and uploading it with the resolver's MIME type. The result goes to
 * handleUploadResult together with the shared status and recognizingDocId holders.
 */
package ru.lanlanex.pulse.ui.scan

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient

suspend fun uploadGalleryImage(
        context: Context,
        uri: Uri,
        api: ApiClient,
        familyId: String,
        status: MutableState<String?>,
        vm: PulseViewModel,
        recognizingDocId: MutableState<String?>
    ) {
        // The copy runs before the try, so if it throws there is no file to delete.
        val tmp = withContext(Dispatchers.IO) { copyUriToCache(context, uri, "gallery_" + System.currentTimeMillis() + ".jpg") }
        try {
            // Files under 512 bytes are rejected as too small
            if (tmp.length() < 512L) {
                status.value = "Файл слишком маленький"
                return
            }
            val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
            val result = api.uploadFile(tmp, mime, familyId)
            handleUploadResult(vm, status, recognizingDocId, result)
        } finally {
            // Runs after the early return and after upload exceptions, which are not caught here
            // and still reach the caller.
            tmp.delete()
        }
    }
