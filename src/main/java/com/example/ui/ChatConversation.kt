/*
 * Holds one conversation's id, name, avatar color and label, and unread count.
 */
package com.example.ui

data class ChatConversation(
    val id: Long,
    val name: String,
    val avatarColor: String,
    val avatarLabel: String,
    val unread: Int
)
