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
 * Holds the values a no-argument callback needs from the scan screen, including shared mutable
 * state. Each call forwards all of them unchanged to scanScreenLambda1.
 */
@OptIn(ExperimentalPermissionsApi::class)
class ScanScreenLambda1(
    val `$permissionState`: PermissionState,
    val `$hapticFeedback`: HapticFeedback,
    val `$context`: Context,
    val `$imageCapture`: ImageCapture,
    val `$status`: MutableState<String?>,
    val `$recognizingDocId`: MutableState<String?>,
    val `$scope`: CoroutineScope,
    val `$api`: ApiClient,
    val `$familyId`: String,
    val `$vm`: PulseViewModel,
    val `$busy`: MutableState<Boolean>
) : Function0<Any?> {
    override fun invoke(): Any? = scanScreenLambda1(`$permissionState`, `$hapticFeedback`, `$context`, `$imageCapture`, `$status`, `$recognizingDocId`, `$scope`, `$api`, `$familyId`, `$vm`, `$busy`)
}
