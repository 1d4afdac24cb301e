/*
 * Defines one top-level composable lambda that draws a small grey OpenStreetMap attribution label.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val osmMapAttribution: @Composable () -> Unit = {
    Text(
        text = "© OpenStreetMap-bijdragers",
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
        color = Color(0xFF374151),
        fontSize = 10.sp,
    )
}
