/*
 * Holds one SOS entry; its coordinates and timestamp may be null.
 */
package com.example.ui

data class FamilySos(
    val id: Long,
    val userId: Long,
    val senderName: String,
    val lat: Double?,
    val lng: Double?,
    val createdAtMillis: Long?,
    val isOwn: Boolean,
    val canResolve: Boolean
) {
    /**
     * False if either coordinate is null.
     */
    val hasPosition get() = lat != null && lng != null
}
