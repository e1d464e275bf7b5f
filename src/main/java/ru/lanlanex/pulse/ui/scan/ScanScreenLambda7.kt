package ru.lanlanex.pulse.ui.scan

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ApiClient

/**
 * Same captured values and nullable Uri argument as ScanScreenLambda6, but each call forwards them
 * to scanScreenLambda7 instead.
 */
class ScanScreenLambda7(
    val `$context`: Context,
    val `$api`: ApiClient,
    val `$familyId`: String,
    val `$status`: MutableState<String?>,
    val `$vm`: PulseViewModel,
    val `$recognizingDocId`: MutableState<String?>,
    val `$hapticFeedback`: HapticFeedback,
    val `$scope`: CoroutineScope,
    val `$busy`: MutableState<Boolean>
) : Function1<Uri?, Any?> {
    override fun invoke(uri: Uri?): Any? = scanScreenLambda7(`$context`, `$api`, `$familyId`, `$status`, `$vm`, `$recognizingDocId`, `$hapticFeedback`, `$scope`, `$busy`, uri)
}
