/*
 * Lists, in one scrolling column, a large SOS button, the family's open SOS alerts and the safe
 * zones. Each list sits under its own heading, with an empty-state line when it has no items, and
 * the zones heading also carries an add button. The screen holds no state besides a remembered
 * date format. Opening the SOS dialog, showing or resolving an alert, and adding or deleting a
 * zone all go out through callbacks. The item builders get the whole list plus an index, and
 * because both lists share the column, their keys carry a prefix. SafeZoneCardContent draws one
 * zone row and hands the whole zone to its delete callback.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.SafeZone
import com.example.ui.FamilySos
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Veiligheid: SOS afgeven, de open SOS-meldingen van de familie (op de kaart tonen, afsluiten)
 * en de veilige zones (toevoegen, verwijderen).
 */
@Composable
fun SafetyScreen(
    safeZones: List<SafeZone>,
    activeSos: List<FamilySos>,
    onOpenSosDialog: () -> Unit,
    onShowSos: (FamilySos) -> Unit,
    onResolveSos: (Long) -> Unit,
    onAddSafeZone: () -> Unit,
    onDeleteSafeZone: (String) -> Unit,
) {
    // Remembered so one formatter serves every recomposition; the locale is read once, when the
    // screen first composes. The pattern prints day, month and 24-hour time, so 5 March at 14:07
    // becomes 05-03 14:07.
    val timeFormat = remember { SimpleDateFormat("dd-MM HH:mm", Locale.getDefault()) }
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("safety_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Button(
                onClick = onOpenSosDialog,
                modifier = Modifier.fillMaxWidth().height(56.dp).testTag("safety_sos_button"),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626)),
            ) {
                Icon(Icons.Default.Shield, contentDescription = null, tint = Color.White)
                Spacer(Modifier.width(8.dp))
                Text("SOS-noodoproep", color = Color.White, fontWeight = FontWeight.Black)
            }
        }

        item { Text("Actieve meldingen", fontWeight = FontWeight.Bold) }
        // With no alerts, this line takes the place of the list; the items call below then adds
        // nothing, since its count is zero.
        if (activeSos.isEmpty()) {
            item { Text("Geen open SOS-meldingen.", fontSize = 13.sp) }
        }
        // Keys must be unique across the whole LazyColumn, so alert ids get the prefix sos_ and
        // zone ids get zone_. An alert with id 3 and a zone with id "3" then key as sos_3 and
        // zone_3 instead of clashing.
        items(
            activeSos.size,
            key = SafetyScreenItemKey({ "sos_${(it as FamilySos).id}" }, activeSos),
            contentType = SafetyScreenItemContentType(SafetyScreenItemNoContentType, activeSos),
        ) { index ->
            SafetyScreenFamilySosItem(activeSos, onShowSos, onResolveSos, timeFormat)(this, index)
        }

        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Veilige zones", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = onAddSafeZone, modifier = Modifier.testTag("add_zone_button")) {
                    Text("Zone toevoegen")
                }
            }
        }
        if (safeZones.isEmpty()) {
            item { Text("Nog geen veilige zones.", fontSize = 13.sp) }
        }
        // The row's delete lambda receives the zone and forwards only its id to onDeleteSafeZone.
        items(
            safeZones.size,
            key = SafetyScreenItemKey({ "zone_${(it as SafeZone).id}" }, safeZones),
            contentType = SafetyScreenItemContentType(SafetyScreenItemNoContentType, safeZones),
        ) { index ->
            SafetyScreenSafeZoneItem(safeZones) { onDeleteSafeZone(it.id) }(this, index)
        }
    }
}

/** Kaartinhoud van één veilige zone: icoon, naam, plaats en straal, en verwijderen. */
@Composable
internal fun SafeZoneCardContent(onDeleteSafeZone: (SafeZone) -> Unit, zone: SafeZone) {
    // Any iconType other than school or sports draws the home icon.
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The keys are those AddSafeZoneDialog stores.
        Icon(
            when (zone.iconType) {
                "school" -> Icons.Default.School
                "sports" -> Icons.Default.SportsSoccer
                else -> Icons.Default.Home
            },
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(24.dp),
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(zone.name, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            // toInt drops the fraction, so a radius of 150.9 shows as 150 m.
            Text("${zone.address} · ${zone.radiusMeters.toInt()} m", fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Hands the whole zone to the callback, leaving the caller to pick the field it needs.
        IconButton(
            onClick = { onDeleteSafeZone(zone) },
            modifier = Modifier.testTag("delete_zone_${zone.id}"),
        ) {
            // The description names the zone, so each delete button in the list can be told apart
            // when read aloud.
            Icon(Icons.Default.Delete, contentDescription = "${zone.name} verwijderen")
        }
    }
}
