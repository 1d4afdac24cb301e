/*
 * Draws a circle filled with a hex colour, with a white bold label centred in it, sized from one
 * dp number.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Ronde avatar: de kleur van het lid ("#RRGGBB") met de letter of emoji erin. */
@Composable
fun AvatarCircle(colorHex: String, label: String, sizeDp: Int) {
    // android.graphics.Color.parseColor throws IllegalArgumentException for a string it can't
    // parse, so colorHex must be a valid colour string.
    Box(
        modifier = Modifier
            .size(sizeDp.dp)
            .clip(CircleShape)
            .background(Color(android.graphics.Color.parseColor(colorHex))),
        contentAlignment = Alignment.Center,
    ) {
        // The label scales with the circle at 45 percent: a size of 48 gives 21.6 sp, and 28 gives
        // 12.6 sp.
        Text(label, color = Color.White, fontWeight = FontWeight.Bold, fontSize = (sizeDp * 0.45f).sp)
    }
}
