/*
 * Renders a chat screen whose messages, busy flag and server status all come from the shared view
 * model, while only the text being typed stays local. A keyed effect scrolls the list whenever the
 * message count changes. Sending hands the draft to the view model and clears the field. The field
 * and the send button are both locked while the bootstrap reports the AI backend as not ready or a
 * reply is pending.
 */
package ru.lanlanex.pulse.ui.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.ChatMessage
import ru.lanlanex.pulse.ui.theme.cardBg
import ru.lanlanex.pulse.ui.theme.navyDeep
import ru.lanlanex.pulse.ui.theme.teal

@Composable
fun AiChatScreen(vm: PulseViewModel, padding: PaddingValues) {
    // The draft lives only in this composition, not in the view model, so it is kept across
    // recompositions but lost when the screen leaves composition.
    var draft by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // A null bootstrap, a null ollama entry or a false flag all count as not ready, so input stays
    // disabled until an explicit true arrives.
    val ollamaReady = vm.bootstrap?.ollama?.ok == true

    // Keep the newest message in view whenever the message count changes
    LaunchedEffect(vm.chatMessages.size) {
        // On an empty list lastIndex is -1, which is not a valid scroll target; the guard skips
        // scrolling until the first message exists.
        if (vm.chatMessages.isNotEmpty()) {
            // The scroll targets the last message, at index size - 1; the busy row is added after
            // it at index size, so it can sit just below the scrolled position.
            listState.animateScrollToItem(vm.chatMessages.lastIndex)
        }
    }

    // imePadding shrinks the column when the keyboard opens, so the weighted list gives up height
    // and the input row stays visible.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .imePadding(),
    ) {
        Text(
            text = "AI-помощник",
            style = MaterialTheme.typography.headlineSmall,
            color = teal,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        )
        if (!ollamaReady) {
            Text(
                text = "AI офлайн — проверьте сервер night",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error,
            )
        }
        // With weight(1f) the list takes whatever height is left after the header, the warning and
        // the input row.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The hint row appears only while there are no messages, so it never shifts the
            // indices that the scroll effect relies on.
            if (vm.chatMessages.isEmpty()) {
                item {
                    Text(
                        text = "Спросите про пульс, группу или смену. Ответ придёт с сервера night.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            items(vm.chatMessages) { message ->
                ChatBubble(message)
            }
            if (vm.chatBusy) {
                item {
                    Text(
                        text = "…думает",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(navyDeep.copy(alpha = 0.95f))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Being disabled while a reply is pending also stops the draft from being edited
            // mid-request.
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Сообщение") },
                singleLine = false,
                enabled = ollamaReady && !vm.chatBusy,
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = cardBg.copy(alpha = 0.5f),
                    unfocusedContainerColor = cardBg.copy(alpha = 0.35f),
                    focusedBorderColor = teal,
                    unfocusedBorderColor = cardBg,
                ),
            )
            // sendChat receives the draft before it is cleared; clearing first would send an empty
            // string.
            IconButton(
                onClick = {
                    vm.sendChat(draft)
                    draft = ""
                },
                enabled = ollamaReady && !vm.chatBusy && draft.isNotBlank(),
            ) {
                Icon(Icons.Default.Send, contentDescription = "Отправить", tint = teal)
            }
        }
    }
}

@Composable
private fun ChatBubble(message: ChatMessage) {
    // Any role other than exactly "user", including different casing, is drawn as a reply on the
    // left.
    val isUser = message.role == "user"
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // A user bubble spans 85% of the width and is aligned to the end; a reply spans 92% and is
        // aligned to the start, so the two sides read as distinct. The clip comes before the
        // background so the fill follows the rounded shape.
        Text(
            text = message.content,
            modifier = Modifier
                .fillMaxWidth(if (isUser) 0.85f else 0.92f)
                .clip(RoundedCornerShape(16.dp))
                .background(if (isUser) teal.copy(alpha = 0.2f) else cardBg)
                .padding(12.dp),
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
