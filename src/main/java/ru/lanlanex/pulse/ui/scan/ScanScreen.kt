/*
 * Sends a form to the server as a camera shot, a gallery image or a picked PDF or image file, then
 * watches the uploaded document until the server reports a result. All three sources end in the
 * same multipart upload under the field "files" with the active family id. Picked files are first
 * copied into the cache directory by the helpers at the end of the file, while camera shots are
 * written there directly by capturePhoto. A shared busy flag allows one upload at a time and
 * drives the shutter animation and the disabled buttons. The upload response goes to
 * handleUploadResult together with the status and recognizing states, and a non-null processingId
 * starts a polling effect that writes the outcome back into the status line.
 */
package ru.lanlanex.pulse.ui.scan

import android.Manifest
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.UploadResponse
import ru.lanlanex.pulse.ui.theme.CardBg
import ru.lanlanex.pulse.ui.theme.NavyDeep
import ru.lanlanex.pulse.ui.theme.Teal

/**
 * Document scanner: camera preview with a shutter, plus gallery and file pickers.
 * After an upload it keeps polling the server until the document is recognized,
 * so the user can scan the next page right away.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ScanScreen(vm: PulseViewModel, api: ApiClient, padding: PaddingValues) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Camera permission decides both whether the live preview is shown and whether the shutter
    // captures or asks for permission.
    val permission = rememberPermissionState(Manifest.permission.CAMERA)

    val haptics = LocalHapticFeedback.current
    // True from the moment an upload or capture starts until it ends; every entry point checks it,
    // so a second tap is ignored rather than queued.
    var busy by remember { mutableStateOf(false) }
    // Kept as a MutableState object, not only a delegate, so the same state can be handed to
    // handleUploadResult; message is a delegated view of it, and writes through either one update
    // the status line.
    val status = remember { mutableStateOf<String?>("Снимите бланк, выберите фото или PDF") }
    var message by status
    // Same pattern as status; a null value means no document is being polled and the recognition
    // indicator is hidden.
    val recognizing = remember { mutableStateOf<String?>(null) }
    var processingId by recognizing
    // The shutter shrinks to 85% over 150 ms while busy and grows back when busy clears.
    val scaleShutter by animateFloatAsState(
        if (busy) 0.85f else 1f,
        animationSpec = tween(150),
        label = "fab"
    )
    // Read on every recomposition and used as a key of the polling effect, so switching family
    // restarts polling against the new family's document list.
    val familyId = vm.activeFamilyId

    // Runs one upload at a time; any failure ends up in the status line and busy is always reset.
    fun startUpload(block: suspend () -> Unit) {
        // busy is set synchronously before the coroutine launches, so a second call in the same
        // frame already sees it and returns.
        if (busy) return
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        busy = true
        message = "Загрузка…"
        scope.launch {
            try {
                block()
            } catch (throwable: Exception) {
                // A null or blank exception message falls back to the generic upload error text;
                // for example, the IllegalStateException thrown by copyUriToCache shows its own
                // message here.
                message = throwable.message?.ifBlank { "Ошибка загрузки" } ?: "Ошибка загрузки"
            } finally {
                // Runs on success and failure alike, so the buttons are re-enabled even when the
                // block throws.
                busy = false
            }
        }
    }

    // Documents still being processed on the server are remembered for polling.
    fun handleUploadResult(response: UploadResponse) = handleUploadResult(vm, status, recognizing, response)

    val pickImage = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) startUpload {
            // Falls back to a timestamped .jpg name when the provider reports no display name;
            // either way the name is cleaned so it can serve as a cache file name.
            val name = sanitizeFileName(queryDisplayName(context, uri) ?: "scan_${System.currentTimeMillis()}.jpg")
            // The stream copy runs on the IO dispatcher so reading from the content provider does
            // not block the main thread.
            val file = withContext(Dispatchers.IO) { copyUriToCache(context, uri, name) }
            // The provider's MIME type is preferred; image/jpeg is assumed only when it reports
            // none.
            val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
            val part = MultipartBody.Part.createFormData("files", file.name,
                file.asRequestBody(mimeType.toMediaType()))
            handleUploadResult(api.api().upload(familyId, part))
        }
    }
    val pickDocument = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) startUpload {
            // The document picker accepts both PDFs and images, so the fallbacks here assume a PDF
            // when the provider gives neither a name nor a type.
            val name = sanitizeFileName(queryDisplayName(context, uri) ?: "document.pdf")
            val file = withContext(Dispatchers.IO) { copyUriToCache(context, uri, name) }
            val mimeType = context.contentResolver.getType(uri) ?: "application/pdf"
            val part = MultipartBody.Part.createFormData("files", file.name,
                file.asRequestBody(mimeType.toMediaType()))
            handleUploadResult(api.api().upload(familyId, part))
        }
    }

    // Polls the uploaded document every 4 s for up to 150 s until recognition
    // finishes or fails; after that recognition goes on without the indicator.
    LaunchedEffect(processingId, familyId) {
        // Changing processingId cancels the running loop and starts a new one for the new id; a
        // null id ends the effect at once.
        val id = processingId ?: return@LaunchedEffect
        // The deadline is checked before each 4 s wait, so polls land near 4 s, 8 s, … and the
        // last one can fall up to 4 s past the 150 s mark.
        val deadline = System.currentTimeMillis() + 150_000
        while (System.currentTimeMillis() < deadline) {
            delay(4_000)
            // A failed request or a list without this id is skipped, and polling simply tries
            // again on the next tick.
            val doc = runCatching {
                api.api().documents(familyId)
                    .documents.orEmpty().find { it.id == id }
            }.getOrNull() ?: continue
            // Any status other than the ones matched below leaves the loop running.
            when (doc.status) {
                "DONE" -> {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    // A missing labCount is reported as 0 in the success message.
                    vm.setUploadSuccess("Распознано: ${doc.labCount ?: 0} показателей — смотрите «Анализы»")
                    message = "✓ Распознано"
                    // Clearing the id hides the indicator and restarts this effect, which then
                    // returns at the null check.
                    processingId = null
                    return@LaunchedEffect
                }
                "ERROR", "FAILED" -> {
                    message = doc.errorMessage ?: "Не удалось распознать бланк"
                    processingId = null
                    return@LaunchedEffect
                }
            }
        }
        // Reached only when the deadline passes without a final status; the indicator is hidden
        // and polling for this document stops.
        message = "Распознавание продолжается в фоне"
        processingId = null
    }
    // Remembered so the instance bound to the camera is the same one the shutter calls takePicture
    // on; latency is favoured over image quality.
    val imageCapture = remember { ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build() }

    Box(Modifier.fillMaxSize().padding(padding).background(NavyDeep)) {
        if (permission.status.isGranted) {
            AndroidView(
                factory = { ctx ->
                    val previewView = PreviewView(ctx)
                    val provider = ProcessCameraProvider.getInstance(ctx)
                    provider.addListener({
                        // Runs on the main executor once the camera provider is ready, which can
                        // be after the factory has already returned the PreviewView.
                        val cameraProvider = provider.get()
                        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
                        // Clears earlier bindings so creating the view again binds the preview and
                        // imageCapture fresh instead of stacking use cases.
                        cameraProvider.unbindAll()
                        // Bound to the screen's lifecycle owner, so the camera starts and stops
                        // with it.
                        cameraProvider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
                    }, ContextCompat.getMainExecutor(ctx))
                    previewView
                },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // Without camera permission the gallery and file buttons in the dock still work; only
            // the live preview is replaced by this prompt.
            Column(
                Modifier.align(Alignment.Center).padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text(
                    "Камера не нужна — можно выбрать фото из галереи или PDF.\n" +
                        "Или разрешите доступ к камере для съёмки бланка.",
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                FloatingActionButton(
                    onClick = { permission.launchPermissionRequest() },
                    containerColor = Teal
                ) { Icon(Icons.Filled.CameraAlt, null) }
            }
        }

        // Status line
        Text(
            message.orEmpty(),
            Modifier.align(Alignment.TopCenter).padding(start = 16.dp, top = 16.dp, end = 16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center
        )

        // Recognition indicator, shown above the dock while a document is processed.
        AnimatedVisibility(
            visible = processingId != null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp)
                .padding(bottom = 148.dp),
            enter = slideInVertically { it / 2 } + fadeIn(),
            exit = slideOutVertically { it / 2 } + fadeOut()
        ) {
            // The 148 dp bottom padding on the enclosing AnimatedVisibility equals the dock's full
            // height: 28 + 10 + 72 + 10 + 28 dp of outer padding, inner padding and shutter, so
            // the indicator sits just above it.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(CardBg.copy(alpha = 0.94f))
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = Teal
                )
                Text(
                    "Распознаём бланк… Можно сразу снимать следующий",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }

        // Bottom control dock — gallery, shutter, files
        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 28.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(CardBg.copy(alpha = 0.92f))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = {
                    if (!busy) {
                        pickImage.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                    }
                },
                enabled = !busy
            ) { Icon(Icons.Filled.PhotoLibrary, "Из галереи", tint = Teal) }

            // The shutter does not use startUpload because the capture reports back through
            // callbacks; it asks for permission first, then repeats the same busy guard and status
            // text by hand.
            FloatingActionButton(
                onClick = {
                    if (!permission.status.isGranted) { permission.launchPermissionRequest(); return@FloatingActionButton }
                    if (busy) return@FloatingActionButton
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    busy = true; message = "Загрузка…"
                    capturePhoto(context, imageCapture, onOk = { file ->
                        scope.launch {
                            try {
                                // The content type is fixed to image/jpeg because capturePhoto
                                // always writes a .jpg file into the cache.
                                val part = MultipartBody.Part.createFormData("files", file.name,
                                    file.asRequestBody("image/jpeg".toMediaType()))
                                // An HTTP error shows its status code, any other failure shows a
                                // no-connection text, and busy stays set until this upload
                                // finishes, not just the capture.
                                val resp = api.api().upload(familyId, part)
                                handleUploadResult(resp)
                            } catch (e: HttpException) { message = "Ошибка ${e.code()}"
                            } catch (e: Exception) { message = "Нет связи"
                            } finally { busy = false }
                        }
                    }, onErr = { busy = false; message = "Ошибка съёмки" })
                },
                modifier = Modifier.size(72.dp).scale(scaleShutter),
                shape = CircleShape,
                containerColor = Teal
            ) { Icon(Icons.Filled.Add, "Снять", tint = NavyDeep) }

            // The file picker offers PDFs and any image type, and the result goes through the same
            // copy-and-upload path as gallery picks.
            IconButton(
                onClick = {
                    if (!busy) pickDocument.launch(arrayOf("application/pdf", "image/*"))
                },
                enabled = !busy
            ) { Icon(Icons.Filled.PictureAsPdf, "Из файлов", tint = Teal) }
        }
    }
}

/**
 * Saves one frame from imageCapture into the cache directory and calls exactly one of onOk or
 * onErr when the save completes.
 */
internal fun capturePhoto(
    context: Context, imageCapture: ImageCapture, onOk: (File) -> Unit, onErr: () -> Unit
) {
    // Named by the current time in milliseconds, so successive shots get distinct files.
    val file = File(context.cacheDir, "scan_${System.currentTimeMillis()}.jpg")
    // The result is reported on the main thread, as the preview's binding is, so no thread is made.
    imageCapture.takePicture(
        ImageCapture.OutputFileOptions.Builder(file).build(),
        ContextCompat.getMainExecutor(context),
        object : ImageCapture.OnImageSavedCallback {
            // onOk receives the same File created above, now filled with the saved image.
            override fun onImageSaved(out: ImageCapture.OutputFileResults) { onOk(file) }
            // The exception is dropped; callers learn only that the capture failed.
            override fun onError(exception: ImageCaptureException) { onErr() }
        }
    )
}

// ---- shared file helpers ----
internal fun copyUriToCache(context: Context, uri: Uri, fileName: String): File {
    // The file is created in the cache directory under the given name, and FileOutputStream
    // truncates any existing file with that name.
    val file = File(context.cacheDir, fileName)
    // A provider that returns no stream makes error() throw an IllegalStateException carrying this
    // text, which startUpload then shows in the status line.
    val input = context.contentResolver.openInputStream(uri) ?: error("Не удалось прочитать файл")
    // Both streams are closed by use even when the copy throws.
    input.use { stream ->
        FileOutputStream(file).use { output -> stream.copyTo(output) }
    }
    // The returned file holds a full copy of the content, so the upload no longer depends on
    // access to the original URI.
    return file
}
/**
 * Returns null when the query yields no cursor, when the cursor has no rows, or when it lacks the
 * display name column.
 */
internal fun queryDisplayName(context: Context, uri: Uri): String? =
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor ->
            if (cursor.moveToFirst()) {
                val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // getColumnIndex returns -1 for a missing column, which is treated as no name
                // rather than read.
                if (column >= 0) cursor.getString(column) else null
            } else null
        }
/**
 * Each character outside Latin and Cyrillic letters, digits, dot, underscore, hyphen and space
 * becomes an underscore, one for one, so "a/b:c.pdf" becomes "a_b_c.pdf". The result is blank only
 * when the input was empty or all spaces, and then "document.pdf" is used.
 */
internal fun sanitizeFileName(name: String): String =
    name.replace(Regex("[^A-Za-z0-9._\\-а-яА-ЯёЁ ]"), "_").ifBlank { "document.pdf" }
