package com.example.ui

import androidx.compose.ui.graphics.ImageBitmap

/**
 * LRU-cache (toegangsvolgorde) voor gedecodeerde foto's, begrensd op 40 invoeren.
 */
class PhotoCache : LinkedHashMap<String, ImageBitmap>(32, 0.75f, true) {
    /**
     * Access order means reads also refresh entries; the oldest is evicted past 40.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ImageBitmap>?) =
        size > 40
}
