package ru.lanlanex.pulse.ui.scan

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient

/**
 * The gallery pick's result: a callback that takes a possibly null Uri. It forwards the Uri and
 * every captured value unchanged to uploadPickedImage.
 */
class GalleryPickedAction(
    val context: Context,
    val api: ApiClient,
    val familyId: String,
    val status: MutableState<String?>,
    val vm: PulseViewModel,
    val recognizingDocId: MutableState<String?>,
    val hapticFeedback: HapticFeedback,
    val scope: CoroutineScope,
    val busy: MutableState<Boolean>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) = uploadPickedImage(context, api, familyId, status, vm, recognizingDocId, hapticFeedback, scope, busy, uri)
}
