/*
 * Copies the picked URI into a cache file, named through sanitizeFileName, and returns that File.
 */
package ru.lanlanex.pulse.ui.scan

import android.content.Context
import android.net.Uri
import java.io.File

suspend fun copyPickedPdf(context: Context, uri: Uri, name: String): File = copyUriToCache(context, uri, sanitizeFileName(name))
