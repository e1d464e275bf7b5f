package ru.lanlanex.pulse.ui.profile

import android.content.Context
import androidx.compose.runtime.Stable
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ShareLinkDto

/**
 * Действие «Копировать» по ссылке расшаривания: передаёт её URL в copy.
 */
@Stable
class ProfileCopyLinkAction(private val ctx: Context, private val vm: PulseViewModel, private val link: ShareLinkDto) :
    () -> Unit {
    override fun invoke() {
        // The copied text is vm.shareUrl(link.token), built again on every tap.
        copy(ctx, vm.shareUrl(link.token))
    }
}
