/*
 * Enum of four visibility settings, from EVERYONE down to GHOST.
 */
package com.example.data.model

enum class PrivacyLevel {
    EVERYONE,
    SPECIFIC_FRIENDS,
    PARENTS_ONLY,
    GHOST
}
