/*
 * Holds one chat message; the timestamp may be null, and the photo may be null and defaults to
 * null.
 */
package com.example.ui

import com.example.data.remote.ApiPhoto

data class FamilyChatMessage(
    val id: Long,
    val senderName: String,
    val avatarColor: String,
    val avatarLabel: String,
    val text: String,
    val createdAtMillis: Long?,
    val isOwn: Boolean,
    val photo: ApiPhoto? = null
)
