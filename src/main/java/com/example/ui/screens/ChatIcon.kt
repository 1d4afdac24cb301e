/*
 * Composable that draws the filled chat icon in the theme's primary colour, with an accessibility
 * description naming the member.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.example.data.remote.ApiMember

internal class ChatIcon(private val member: ApiMember): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The description embeds member.name, so each member's icon gets its own label.
        Icon(imageVector = Icons.Default.Chat, contentDescription = "Privéchat met ${member.name}", tint = MaterialTheme.colorScheme.primary)
    }
}
