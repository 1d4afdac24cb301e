/*
 * Renders one safe zone from a list as a surface-colored card in a lazy list. invoke picks the
 * zone by index and passes it, with the delete callback, to SafeZoneCardContent. Unlike the SOS
 * card, this card has no click handler, so the callback reaches only that inner content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.SafeZone

/**
 * Lazy list item content that renders one safe zone as a card.
 */
class SafetyScreenSafeZoneItem(private val items: List<SafeZone>, private val onDeleteSafeZone: (SafeZone) -> Unit) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val zone = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            SafeZoneCardContent(onDeleteSafeZone, zone)
        }
    }
}
