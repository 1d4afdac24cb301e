/*
 * Draws a full-screen map of the family members and safe zones and layers controls on top of it.
 * Every value comes in as a parameter and every action leaves through a callback, so the screen
 * holds no state of its own. The Box stacks its children in order. The map comes first. Next is a
 * top column of member chips, an optional notice and one banner per open SOS. Last is a bottom
 * column of zoom and location buttons, the sharing switch with the SOS button, and at most one
 * info card. A pending photo pin takes the card slot before a selected member. That member's card
 * derives a numeric user id from the member's id, which it uses to look up last-seen text and to
 * offer chat.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.Member
import com.example.data.model.SafeZone
import com.example.ui.FamilyChatMessage
import com.example.ui.FamilySos
import com.example.ui.components.OsmMap

/** Kaarttab: de leden (en veilige zones) op de kaart, met lidchips, kaartknoppen en SOS. */
@Composable
fun MapScreen(
    members: List<Member>,
    selected: Member?,
    safeZones: List<SafeZone>,
    notice: String?,
    centerRequest: Pair<Member, Long>?,
    zoomRequest: Int,
    pendingPin: FamilyChatMessage?,
    photo: PhotoSupport,
    lastSeen: Map<Long, String>,
    sharing: Boolean,
    sosAlerts: List<FamilySos>,
    onCenter: (Member) -> Unit,
    onClearSelection: () -> Unit,
    onCenterOnMe: () -> Unit,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onSharingChanged: (Boolean) -> Unit,
    onSos: () -> Unit,
    onDirections: (lat: Double, lng: Double) -> Unit,
    onChat: (Long) -> Unit,
    onShowSos: (FamilySos) -> Unit,
    onResolveSos: (Long) -> Unit,
    onClosePhotoPin: () -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        // Drawn first, so every later child of the Box lies over it. A tap on the photo pin opens
        // pendingPin through photo.onOpen. With no pending pin, photoPin is null and the click
        // lambda does nothing.
        OsmMap(
            members = members,
            selectedMember = selected,
            centerRequest = centerRequest,
            zoomSteps = zoomRequest,
            onMemberSelected = onCenter,
            onMapClicked = onClearSelection,
            modifier = Modifier.fillMaxSize(),
            photoPin = pendingPin?.photo,
            onPhotoClicked = { pendingPin?.let(photo.onOpen) },
            safeZones = safeZones,
        )

        Column(Modifier.fillMaxWidth().align(Alignment.TopStart)) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip per member, in list order. The key lambda casts each item to Member and
                // keys it by id, so two members with the same id would give the LazyRow duplicate
                // keys, which Compose rejects.
                items(
                    members.size,
                    key = MapItemKey({ (it as Member).id }, members),
                    contentType = MapItemContentType(MapNullContentType, members),
                ) { MapItemContent(members, selected, onCenter)(this, it) }
            }
            // Only a non-null notice draws the banner; an empty string still draws it, with no
            // text inside.
            notice?.let {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).testTag("map_notice"),
                    color = Color(0xFFFEF3C7),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text(it, Modifier.padding(12.dp), color = Color(0xFF92400E))
                }
            }
            // One banner per alert, in list order, each tagged with the alert's id. Every banner
            // can show its alert on the map, but the close button appears only when canResolve is
            // true.
            sosAlerts.forEach { alert ->
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)
                        .testTag("map_sos_${alert.id}"),
                    color = MaterialTheme.colorScheme.errorContainer,
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("SOS van ${alert.senderName}", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        TextButton(onClick = { onShowSos(alert) }) { Text("Toon op kaart") }
                        if (alert.canResolve) TextButton(onClick = { onResolveSos(alert.id) }) { Text("Afsluiten") }
                    }
                }
            }
        }

        // Because this column sits at the bottom edge, an open card at its end pushes the buttons
        // and the sharing row upward.
        Column(Modifier.fillMaxWidth().align(Alignment.BottomCenter)) {
            Column(
                Modifier.align(Alignment.End).padding(end = 12.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                SmallFloatingActionButton(onClick = onZoomIn, modifier = Modifier.testTag("map_zoom_in")) {
                    Icon(Icons.Filled.Add, contentDescription = "Inzoomen")
                }
                SmallFloatingActionButton(onClick = onZoomOut, modifier = Modifier.testTag("map_zoom_out")) {
                    Icon(Icons.Filled.Remove, contentDescription = "Uitzoomen")
                }
                SmallFloatingActionButton(onClick = onCenterOnMe, modifier = Modifier.testTag("map_my_location")) {
                    Icon(Icons.Filled.MyLocation, contentDescription = "Mijn locatie")
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surface) {
                    Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.live_sharing))
                        Spacer(Modifier.width(8.dp))
                        // The switch only reports the new value through onSharingChanged; it moves
                        // only when the caller passes the changed sharing value back in.
                        Switch(sharing, onSharingChanged, Modifier.testTag("map_sharing"))
                    }
                }
                // The weighted spacer takes all free width, pushing the SOS button to the right
                // edge.
                Spacer(Modifier.weight(1f))
                Button(
                    onClick = onSos,
                    modifier = Modifier.testTag("map_sos_button"),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                ) {
                    Text(stringResource(R.string.sos_button), fontWeight = FontWeight.Black)
                }
            }
            // A pending photo pin wins: when both pendingPin and selected are set, only the photo
            // card shows, and with both null there is no card.
            if (pendingPin != null) {
                PhotoMapCard(pendingPin, photo, onClosePhotoPin, onDirections)
            } else if (selected != null) {
                MemberMapCard(selected, lastSeen, onClearSelection, onDirections, onChat)
            }
        }
    }
}

/** Het infovenster van een gekozen lid: laatst gezien met plaats, batterij, route en chat. */
@Composable
private fun MemberMapCard(
    member: Member,
    lastSeen: Map<Long, String>,
    onClose: () -> Unit,
    onDirections: (lat: Double, lng: Double) -> Unit,
    onChat: (Long) -> Unit,
) {
    // Live leden heten "member_<userId>" op de kaart; het eigen lid heeft geen userId nodig.
    val userId = member.id.removePrefix("member_").toLongOrNull()
    // For example, an id of member_42 gives 42. An id without the prefix that is not a number
    // gives null, which hides the chat button and skips the last-seen lookup.
    Card(Modifier.fillMaxWidth().padding(12.dp).testTag("map_member_card")) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AvatarCircle(member.avatarColorHex, member.avatarInitial, 40)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(member.name, fontWeight = FontWeight.Bold)
                    // Shows the last-seen text for that user when the map holds one. Otherwise,
                    // including when userId is null, it falls back to the member's locationName.
                    Text(
                        userId?.let { lastSeen[it] } ?: member.locationName,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Any negative level hides the line; a level of 0 still shows as Batterij 0%.
                    if (member.batteryLevel >= 0) Text("Batterij ${member.batteryLevel}%")
                }
                IconButton(onClick = onClose) { Text("✕") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Passes the coordinates of the Member given to this card.
                Button(onClick = { onDirections(member.latitude, member.longitude) }, Modifier.testTag("map_directions")) {
                    Text("Routebeschrijving")
                }
                // Chat needs the numeric user id, so members whose id yields none get only the
                // route button.
                if (userId != null) {
                    TextButton(onClick = { onChat(userId) }, Modifier.testTag("map_chat")) { Text("Chat") }
                }
            }
        }
    }
}

/** Een lid in de chiprij boven de kaart. */
@Composable
fun FamilyMemberChip(member: Member, selected: Boolean, onClick: () -> Unit) {
    // Tagged with the member id so each chip can be found on its own; the avatar is drawn at 20
    // here, against 40 in the member card.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(member.name) },
        leadingIcon = { AvatarCircle(member.avatarColorHex, member.avatarInitial, 20) },
        modifier = Modifier.testTag("map_chip_${member.id}"),
    )
}
