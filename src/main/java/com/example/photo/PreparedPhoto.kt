package com.example.photo

import android.graphics.Bitmap
import android.util.Base64
import org.json.JSONObject

/**
 * Een verwerkte, verzendklare foto: de JPEG-bytes, de gedecodeerde afbeelding
 * en de bijbehorende metadata.
 */
class PreparedPhoto(
    val jpeg: ByteArray,
    val preview: Bitmap,
    val lat: Double?,
    val lng: Double?,
    val accuracy: Int?,
    val heading: Int?,
    val source: String?,
    val takenAtUtc: String?,
) {
    /**
     * Meta-kop voor het bericht: JSON, base64-gecodeerd zonder regeleinden.
     */
    fun metaHeader(caption: String, to: Long?): String {
        val json = JSONObject().apply {
            // Blank captions are left out. Others are trimmed and cut to 500 characters.
            if (caption.isNotBlank()) put("caption", caption.trim().take(500))
            if (to != null) put("to", to)
            // Locatievelden alleen als de positie volledig bekend is.
            if (lat != null && lng != null) {
                put("lat", lat)
                put("lng", lng)
                accuracy?.let { a -> put("accuracy", a) }
                heading?.let { h -> put("heading", h) }
                source?.let { s -> put("source", s) }
            }
            takenAtUtc?.let { put("taken_at", it) }
        }
        // The JSON is UTF-8 encoded first so non-ASCII captions survive, and NO_WRAP keeps the
        // header on one line.
        return Base64.encodeToString(
            json.toString().toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP,
        )
    }
}
