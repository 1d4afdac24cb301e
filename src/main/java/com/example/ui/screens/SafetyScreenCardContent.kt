/*
 * Draws one family SOS alert as a single row: a warning icon and a column of text on the left, and
 * a resolve button on the right when the alert allows it. The texts change with the alert's isOwn,
 * hasPosition and createdAtMillis values. Pressing the button passes the alert's id to
 * onResolveSos.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.FamilySos

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The caller supplies timeFormat, so its pattern and time zone decide how the creation time
 * appears.
 */
@Composable
internal fun SosAlertContent(
    alert: FamilySos,
    onResolveSos: (Long) -> Unit,
    timeFormat: SimpleDateFormat
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the button leaves, so a long sender name
        // wraps instead of pushing the button out of the row.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentDescription is null because the texts beside the icon already carry the
            // alert's meaning for accessibility.
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                tint = Color(0xFFDC2626),
                modifier = Modifier.size(24.dp)
            )
            Spacer(Modifier.width(12.dp))
            Column {
                // Own alerts show a fixed sentence, while other alerts interpolate senderName.
                Text(
                    text = if (alert.isOwn) "Jouw SOS staat open" else "SOS van ${alert.senderName}",
                    color = Color(0xFFDC2626),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
                // This row has no click handler of its own, so tapping to open the map must be
                // handled by whatever contains it.
                Text(
                    text = if (alert.hasPosition) "Tik om op de kaart te tonen" else "Positie onbekend",
                    color = Color(0xFF7F1D1D),
                    fontSize = 12.sp
                )
                // When createdAtMillis is null, the whole timestamp line is left out rather than
                // shown empty.
                alert.createdAtMillis?.let { millis ->
                    Text(
                        text = timeFormat.format(Date(millis)),
                        color = Color(0xFF7F1D1D),
                        fontSize = 11.sp
                    )
                }
            }
        }
        if (alert.canResolve) {
            // The button is composed only when canResolve is true, so no empty space is kept for
            // it otherwise.
            Button(
                onClick = remember(onResolveSos, alert) { { onResolveSos(alert.id) } },
                modifier = Modifier.testTag("resolve_sos_${alert.id}"),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // Only the label depends on isOwn; both labels trigger the same callback.
                Text(
                    text = if (alert.isOwn) "Ik ben veilig" else "Afsluiten",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
