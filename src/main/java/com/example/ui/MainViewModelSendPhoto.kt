/*
 * Uploads the prepared JPEG with its caption, stores the returned message locally and marks the
 * open chat read; sendPhoto sets both busy flags beforehand, and they are cleared whatever the
 * outcome.
 */
package com.example.ui

import androidx.compose.ui.graphics.asImageBitmap
import com.example.data.remote.ApiClient
import com.example.data.remote.ApiException
import com.example.photo.PreparedPhoto
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Verstuurt de bereide foto naar de groepschat (conversation 0) of naar een privégesprek,
 * voegt het bericht in de chatlijst in en zet daarna de bezig-vlaggen terug.
 */
internal suspend fun MainViewModel.sendPhotoBody(conversation: Long, draft: PreparedPhoto, caption: String) {
    try {
        // Zero stands for the group chat, so it becomes null and no participant is sent.
        val withParticipant = conversation.takeIf { it != 0L }
        val jpeg = draft.jpeg.toRequestBody("image/jpeg".toMediaType())
        val sent = ApiClient.call { sendPhotoRequest(this, draft, caption, withParticipant, jpeg) }.message
        // Caching the local preview under the server photo id spares loadPhoto a download.
        sent.photo?.let { photoCache.put(it.id, draft.preview.asImageBitmap()) }
        // Held as in syncChat, so a concurrent sync merge cannot overwrite this list update.
        chatLock.withLock {
            if (withParticipant == null) _chatApi.value = _chatApi.value.mergeChat(listOf(sent))
            else _directApi.value = _directApi.value.mergeChat(listOf(sent), 1000)
        }
        markChatRead()
        _chatNotice.value = null
    } catch (error: ApiException) {
        _chatNotice.value = "Foto niet verstuurd: " + ApiClient.messageFor(error.code)
    } finally {
        _chatSending.value = false
        _photoBusy.value = false
    }
}
