package ru.lanlanex.pulse.ui.scan

import android.content.Context
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import kotlinx.coroutines.CoroutineScope
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient

/**
 * The shutter's click handler: holds the values it needs from the scan screen, including shared
 * mutable state. Each call forwards all of them unchanged to takeAndUploadPhoto.
 */
@OptIn(ExperimentalPermissionsApi::class)
class ShutterClickAction(
    val permissionState: PermissionState,
    val hapticFeedback: HapticFeedback,
    val context: Context,
    val imageCapture: ImageCapture,
    val status: MutableState<String?>,
    val recognizingDocId: MutableState<String?>,
    val scope: CoroutineScope,
    val api: ApiClient,
    val familyId: String,
    val vm: PulseViewModel,
    val busy: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = takeAndUploadPhoto(permissionState, hapticFeedback, context, imageCapture, status, recognizingDocId, scope, api, familyId, vm, busy)
}
