package ru.lanlanex.pulse.ui.profile

import androidx.compose.runtime.Stable
import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ShareLinkDto

/**
 * Действие «Отозвать» по ссылке расшаривания.
 */
@Stable
class ProfileRevokeLinkAction(private val vm: PulseViewModel, private val link: ShareLinkDto) : () -> Unit {
    /**
     * Revocation uses link.id, not the token that is used for copying.
     */
    override fun invoke() {
        // Revoke ссылки.
        // Действие вызывает vm.revokeShare(link.id).
        vm.revokeShare(link.id)
    }
}
