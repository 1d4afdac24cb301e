/*
 * Sends a chat message and merges the message the server returns into the group or direct list
 * while holding the chat lock.
 */
package com.example.ui

import com.example.data.remote.ApiClient
import com.example.data.remote.ApiException
import kotlinx.coroutines.sync.withLock

/** Verstuur een bericht naar `conversation` (0 = groep, anders de 1-op-1-partner). */
suspend fun sendChat(model: MainViewModel, conversation: Long, clean: String, onSent: () -> Unit) {
        try {
            // Zero maps to a null recipient, which sends the message to the group.
            val to = if (conversation == 0L) null else conversation
            val created = ApiClient.call { sendChatRequest(model, clean, to) }.message
            // Holding chatLock serializes this read-modify-write of the shared list state.
            model.chatLock.withLock {
                if (to == null) {
                    model._chatApi.value = model._chatApi.value.mergeChat(listOf(created))
                } else {
                    model._directApi.value = model._directApi.value.mergeChat(listOf(created), 1000)
                }
            }
            model.markChatRead()
            model._chatNotice.value = null
            onSent()
        } catch (e: ApiException) {
            // Only ApiException is caught, and the notice shows its code's mapped text.
            model._chatNotice.value = "Niet verstuurd: ${ApiClient.messageFor(e.code)}"
        } finally {
            // Runs on success and on failure, so the sending flag is cleared either way.
            model._chatSending.value = false
        }
    }
