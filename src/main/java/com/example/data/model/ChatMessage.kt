/*
 * Immutable chat message record with a nullable recipientId, a type label defaulting to "TEXT",
 * and a millisecond timestamp.
 */
package com.example.data.model

data class ChatMessage(
    val id: String,
    val senderId: String,
    val senderName: String,
    val recipientId: String?,
    val messageText: String,
    val timestamp: Long = System.currentTimeMillis(),
    val messageType: String = "TEXT",
    val isRead: Boolean = true
)
