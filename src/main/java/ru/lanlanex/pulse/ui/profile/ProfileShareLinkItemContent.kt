/*
 * Renders one share link as a row in a lazy list: its label, its expiry, and buttons to copy or
 * revoke it. The row reads items by index, so i must be a valid position in items. Copying builds
 * the URL through the view model from the link's token, and revoking passes the link's id to the
 * view model.
 */
package ru.lanlanex.pulse.ui.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ShareLinkDto

public class ProfileShareLinkItemContent(
    private val items: List<ShareLinkDto>,
    private val ctx: Context,
    private val vm: PulseViewModel
) {
    @Composable
public operator fun LazyItemScope.invoke(i: Int) {
        val sl = items[i]
        Column(modifier = Modifier.padding(vertical = 4.dp)) {
            // A null label falls back to a fixed placeholder text.
            Text(
                text = sl.label ?: "Ссылка",
                style = MaterialTheme.typography.bodyMedium,
            )
            // take(10) keeps at most the first ten characters of expiresAt, and a shorter string
            // is shown whole.
            Text(
                text = "до ${sl.expiresAt.take(10)}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
            )
            // The clipboard entry gets a fixed descriptive label, and a short toast confirms the
            // copy.
            TextButton(
                onClick = {
                    val clip = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clip.setPrimaryClip(ClipData.newPlainText("shareUrl", vm.shareUrl(sl.token)))
                    Toast.makeText(ctx, "Скопировано", Toast.LENGTH_SHORT).show()
                },
                content = { Text("Копировать") },
            )
            // The row is only removed once the view model supplies a new items list.
            TextButton(
                onClick = { vm.revokeShare(sl.id) },
                content = { Text("Отозвать") },
            )
        }
    }

}
