/*
 * Renders one family SOS alert from a list as a tinted, clickable card inside a lazy list. The
 * instance holds the list, two callbacks and a time formatter. invoke looks up the alert by index
 * and sends taps on the whole card to onShowSos. It passes the alert, the resolve callback and the
 * formatter to SosAlertContent, which lays out the card's inside.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.FamilySos
import java.text.SimpleDateFormat

/**
 * Lazy list item content that renders one family SOS alert as a clickable card.
 */
class SafetyScreenFamilySosItem(
    private val items: List<FamilySos>,
    private val onShowSos: (FamilySos) -> Unit,
    private val onResolveSos: (Long) -> Unit,
    private val timeFormat: SimpleDateFormat
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val sos = items[index]
        // The test tag embeds the alert id, so an alert with id 7 is tagged "sos_alert_7".
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onShowSos(sos) }
                .testTag("sos_alert_${sos.id}"),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFFEE2E2)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            SosAlertContent(sos, onResolveSos, timeFormat)
        }
    }
}
