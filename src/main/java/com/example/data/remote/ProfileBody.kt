/*
 * Holds the four required strings of a profile; Moshi maps avatarColor and avatarEmoji to
 * snake_case JSON names.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ProfileBody(
    public val name: String,
    @Json(name = "avatar_color")
    public val avatarColor: String,
    @Json(name = "avatar_emoji")
    public val avatarEmoji: String,
    public val phone: String,
)
