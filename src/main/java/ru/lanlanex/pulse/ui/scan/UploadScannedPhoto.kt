/*
 * Uploads a captured photo file and hands the result to handleUploadResult, turning any exception
 * into the status text. A non-blank exception message is used as that text, with a fixed fallback
 * otherwise.
 */
package ru.lanlanex.pulse.ui.scan

import androidx.compose.runtime.MutableState
import java.io.File
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient

suspend fun uploadScannedPhoto(
        file: File,
        api: ApiClient,
        familyId: String,
        status: MutableState<String?>,
        vm: PulseViewModel,
        recognizingDocId: MutableState<String?>,
        busy: MutableState<Boolean>
    ) {
        try {
            // Files under 512 bytes are treated as a failed capture
            if (file.length() < 512L) {
                status.value = "Фото не сохранилось — повторите"
                return
            }
            val result = api.uploadPhoto(file, familyId)
            handleUploadResult(vm, status, recognizingDocId, result)
        } catch (e: Exception) {
            status.value = e.message?.takeIf { it.isNotBlank() } ?: "Ошибка загрузки"
        } finally {
            // Runs on every path, including the too-small return, so busy is cleared and the file
            // deleted.
            busy.value = false
            file.delete()
        }
    }
