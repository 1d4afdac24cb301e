/*
 * Uploads a photo body, with the caption and recipient carried in the draft's metadata header.
 */
package com.example.ui

import com.example.data.remote.ChatMessageResponse
import com.example.photo.PreparedPhoto

import okhttp3.RequestBody

suspend fun sendPhotoRequest(model: MainViewModel, draft: PreparedPhoto, caption: String, to: Long?, body: RequestBody): ChatMessageResponse = model.api.sendPhoto(draft.metaHeader(caption, to), body)
