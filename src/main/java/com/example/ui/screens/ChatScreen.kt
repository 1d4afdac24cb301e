/*
 * Shows the chat in three stacked parts: a horizontal row of conversation chips, a scrolling list
 * of the open conversation's messages, and an input row with photo, text and send controls. It
 * keeps only the draft text and the scroll position. The conversations, messages, busy flags and
 * every action come from the caller. Photos arrive through two activity launchers: the camera
 * writes into one fixed cache file shared through a FileProvider, and the gallery returns a
 * content uri. Both launchers report to onPhotoChosen or onPhotoCancelled. An effect jumps to the
 * newest message whenever the open conversation or the message count changes.
 */
package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Badge
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.example.ui.ChatConversation
import com.example.ui.FamilyChatMessage
import java.io.File

/**
 * Chat: bovenaan de gesprekken (het gezin en elk actief lid, met het aantal ongelezen berichten),
 * daaronder de berichten van het open gesprek met hun foto's, onderaan het invoerveld.
 */
@Composable
fun ChatScreen(
    conversations: List<ChatConversation>,
    /** Open gesprek: 0 = gezin, anders de userId van het lid. */
    selected: Long,
    messages: List<FamilyChatMessage>,
    notice: String?,
    /** Zolang een bericht verstuurd wordt, staat de verzendknop uit. */
    busy: Boolean,
    /** Zolang een foto klaargemaakt wordt, staat de fotoknop uit. */
    attaching: Boolean,
    photo: PhotoSupport,
    onSelect: (Long) -> Unit,
    /** onSent draait alleen als het versturen lukte; dan wordt het invoerveld leeg. */
    onSend: (text: String, onSent: () -> Unit) -> Unit,
    onStartCompass: () -> Unit,
    onPhotoChosen: (uri: Uri, justTaken: Boolean) -> Unit,
    onPhotoCancelled: () -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable keeps the unsent draft when the activity is recreated, for example on
    // rotation.
    var draft by rememberSaveable { mutableStateOf("") }
    val listState = rememberLazyListState()
    // The camera writes into one cache file that the app's FileProvider shares (share_paths).
    fun cameraUri(): Uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.share",
        File(context.cacheDir, "share").apply { mkdirs() }.resolve("camera.jpg"),
    )
    // On success the uri is rebuilt with cameraUri(). Its path is fixed, so it points at the same
    // file the camera wrote. Each new camera photo overwrites camera.jpg.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) onPhotoChosen(cameraUri(), true) else onPhotoCancelled()
    }
    // GetContent returns null when the user backs out without choosing. That case is reported as a
    // cancel, like a camera shot that wasn't taken.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPhotoChosen(uri, false) else onPhotoCancelled()
    }
    // A new message or another conversation scrolls to the newest message.
    LaunchedEffect(selected, messages.size) {
        // Message i is list item i, because the empty-list placeholder only exists when there are
        // no messages. With 5 messages this scrolls to item 4. A change that keeps the count, such
        // as an edited message, does not scroll.
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
    }

    Column(modifier = Modifier.fillMaxSize().testTag("chat_screen")) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Conversation ids are used as keys. Compose throws when two items share a key, so ids
            // must be unique.
            items(conversations, key = { it.id }) { conversation ->
                FilterChip(
                    selected = conversation.id == selected,
                    onClick = { onSelect(conversation.id) },
                    label = { Text(conversation.name) },
                    modifier = Modifier.testTag("conversation_${conversation.id}"),
                    leadingIcon = { AvatarCircle(conversation.avatarColor, conversation.avatarLabel, 20) },
                    trailingIcon = if (conversation.unread > 0) {
                        {
                            // The badge is only built when unread is above zero. Otherwise
                            // trailingIcon is null and the chip shows no slot.
                            Badge(modifier = Modifier.testTag("unread_${conversation.id}")) {
                                Text("${conversation.unread}")
                            }
                        }
                    } else null,
                )
            }
        }
        HorizontalDivider()
        // weight(1f) gives the list all the height the chip row and input row leave, which keeps
        // the input at the bottom.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The placeholder only shows for an empty list, so it never shifts message indices
            // when there are messages.
            if (messages.isEmpty()) {
                item {
                    Text("Nog geen berichten.", fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // Message ids as keys keep each bubble's state with its message when new ones are
            // added.
            items(messages, key = { it.id }) { message -> MessageBubble(message, photo) }
        }
        // The notice sits just above the input row, so it stays visible while the list scrolls.
        if (notice != null) {
            Text(
                notice,
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 12.dp).testTag("chat_notice"),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The compass runs from the moment the camera opens, so the photo gets the heading
            // it was taken in; a photo from the gallery takes its heading from its own EXIF.
            AttachPhotoButton(
                enabled = !attaching,
                onCamera = { onStartCompass(); camera.launch(cameraUri()) },
                onGallery = { gallery.launch("image/*") },
            )
            // maxLines = 4 lets the field grow up to four lines, then scroll inside itself.
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                placeholder = { Text("Bericht") },
                maxLines = 4,
                modifier = Modifier.weight(1f).testTag("chat_input"),
            )
            // Only busy disables the button, so an empty draft can still be passed to onSend. The
            // draft is cleared only through onSent, so a failed send keeps the text.
            IconButton(
                onClick = { onSend(draft) { draft = "" } },
                enabled = !busy,
                modifier = Modifier.testTag("chat_send"),
            ) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Versturen")
            }
        }
    }
}

/** Eén bericht: eigen berichten rechts, die van anderen links met avatar en naam. */
@Composable
private fun MessageBubble(message: FamilyChatMessage, support: PhotoSupport) {
    // Own messages use the primary container colours and others the surface variant. This text
    // colour matches the bubble chosen below.
    val textColor = if (message.isOwn) MaterialTheme.colorScheme.onPrimaryContainer
    else MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.isOwn) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Only other people's messages get an avatar and a sender name. Own messages are only told
        // apart by alignment and colour.
        if (!message.isOwn) {
            AvatarCircle(message.avatarColor, message.avatarLabel, 28)
            Spacer(Modifier.width(6.dp))
        }
        // Bubbles are capped at 280 dp wide, so long messages wrap instead of filling the row.
        Surface(
            color = if (message.isOwn) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surfaceVariant,
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier.widthIn(max = 280.dp).testTag("message_${message.id}"),
        ) {
            Column(modifier = Modifier.padding(10.dp)) {
                if (!message.isOwn) {
                    Text(message.senderName, color = textColor, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
                // A photo thumbnail is drawn above the text, and a tap hands the whole message to
                // support.onOpen.
                message.photo?.let { photo ->
                    PhotoImage(
                        photo = photo,
                        support = support,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .clickable { support.onOpen(message) }
                            .testTag("photo_thumb_${message.id}"),
                    )
                }
                // Blank text is skipped, so a photo-only message shows no empty line.
                if (message.text.isNotBlank()) Text(message.text, color = textColor, fontSize = 14.sp)
                PhotoLocationLine(message, support, textColor)
                val time = timeText(message.createdAtMillis)
                // timeText can return an empty string. In that case no time line is drawn.
                if (time.isNotEmpty()) Text(time, color = textColor.copy(alpha = 0.7f), fontSize = 10.sp)
            }
        }
    }
}
