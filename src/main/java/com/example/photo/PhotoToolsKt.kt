@file:JvmName("PhotoToolsKt")

package com.example.photo

/**
 * Kijkrichting als tekst: een van de 8 hoofdrichtingen plus het aantal graden.
 */
fun headingLabel(heading: Int): String {
    val nl = listOf("N", "NO", "O", "ZO", "Z", "ZW", "W", "NW")
    // Adding 22 centres each 45° sector: 22 gives N, 23 gives NO, 338 wraps to N.
    return "kijkrichting ${nl[(heading + 22) / 45 % 8]} ($heading°)"
}
