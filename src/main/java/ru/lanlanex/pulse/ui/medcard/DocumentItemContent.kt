/*
 * Renders the document at a given index as a DocumentCard in a lazy list. Tapping a card whose
 * status is "DONE" launches a coroutine that downloads the file into the cache directory via
 * PulseViewModel.downloadDocument. It then opens the file as a FileProvider content URI through a
 * chooser. A failed download returns before any viewer starts, and a failed share or launch is
 * dropped silently.
 */
package ru.lanlanex.pulse.ui.medcard

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.DocumentDto

internal class DocumentItemContent(
    private val items: List<DocumentDto>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val vm: PulseViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val doc = items[index]
        DocumentCard(doc) {
            // Cards in any other status ignore the tap.
            if (doc.status == "DONE") {
                coroutineScope.launch {
                    val ext: String
                    val file: File
                    try {
                        // A null file name or a name with no dot falls back to "pdf": "scan.jpg"
                        // gives "jpg", and "report" gives "pdf".
                        ext = doc.fileName?.substringAfterLast('.', "pdf") ?: "pdf"
                        // The path depends only on id and extension, so repeated opens of one
                        // document target the same cache file.
                        file = File(context.cacheDir, "doc_${doc.id}.$ext")
                        vm.downloadDocument(doc.id, file)
                    } catch (e: Exception) {
                        // Download failed: nothing to open
                        return@launch
                    }
                    try {
                        val uri = FileProvider.getUriForFile(
                            context,
                            "${context.packageName}.fileprovider",
                            file,
                        )
                        val mime = if (ext == "pdf") "application/pdf" else "image/*"
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(uri, mime)
                            // Without this flag, the receiving app cannot read the content URI.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        context.startActivity(Intent.createChooser(intent, "Открыть документ"))
                    } catch (e: Exception) {
                        // No viewer available or the file cannot be shared; ignored
                    }
                }
            }
        }
    }
}
