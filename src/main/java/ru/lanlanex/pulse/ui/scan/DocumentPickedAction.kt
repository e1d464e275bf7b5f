package ru.lanlanex.pulse.ui.scan

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient

/**
 * The document pick's result: same captured values and nullable Uri argument as
 * GalleryPickedAction, but each call forwards them to uploadPickedDocument instead.
 */
class DocumentPickedAction(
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
    override fun invoke(uri: Uri?) = uploadPickedDocument(context, api, familyId, status, vm, recognizingDocId, hapticFeedback, scope, busy, uri)
}
