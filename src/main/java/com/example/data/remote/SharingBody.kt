/*
 * Single required flag, serialized as {"enabled": true} or {"enabled": false}.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SharingBody(
    public val enabled: Boolean,
)
