/*
 * Renders photos in the family chat: a thumbnail that loads asynchronously, a location line, a
 * menu for attaching a photo, a preview before sending, a full-screen viewer and a card on the
 * map. Every shown composable that takes a PhotoSupport gets the image bitmap, place names and
 * open or show-on-map callbacks through it; the preview dialog takes its place names as a plain
 * map instead. Location text is resolved in two steps: photoWhereText asks support.requestPlace
 * for a name, then reads support.places under placeKey and falls back to the raw coordinate until
 * a name is there.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.remote.ApiPhoto
import com.example.photo.PreparedPhoto
import com.example.photo.headingLabel
import com.example.ui.FamilyChatMessage
import com.example.ui.placeKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Prebuilt composable slots for icons, labels and button contents; the ones typed RowScope.() ->
 * Unit match the content parameter of Material buttons, so they can be passed in directly.
 */
internal val photoCameraIcon: @Composable () -> Unit = { Icon(Icons.Default.PhotoCamera, contentDescription = "Foto versturen", tint = MaterialTheme.colorScheme.primary) }
internal val takePhotoText: @Composable () -> Unit = { Text("Foto maken") }
internal val photoCameraIconWithoutDescription: @Composable () -> Unit = { Icon(Icons.Default.PhotoCamera, contentDescription = null) }
internal val fromGalleryText: @Composable () -> Unit = { Text("Uit galerij") }
internal val photoLibraryIcon: @Composable () -> Unit = { Icon(Icons.Default.PhotoLibrary, contentDescription = null) }
internal val sendButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Versturen") }
internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("Annuleren") }
internal val captionPlaceholderText: @Composable () -> Unit = { Text("Bijschrift (mag leeg)") }
internal val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Sluiten", tint = Color.White) }
internal val showOnMapButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Toon op kaart") }
internal val navigateButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Navigation, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White); Spacer(Modifier.width(6.dp)); Text("Navigeer", color = Color.White) }
internal val closeIconDefaultTint: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Sluiten") }
internal val openInMapsButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Navigation, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Navigeer in Google Maps", fontSize = 13.sp, fontWeight = FontWeight.Bold) }

/**
 * Weergave van foto’s in de groepschat: miniatuur in een bubbel, volledig
 * scherm, de plaats van de foto en een aanstip-kaart op de kaart.
 *
 * [PhotoSupport.load] levert de afbeelding van een foto.
 */

private val PHOTO_AMBER = Color(0xFFF59E0B)

/**
 * Toont het echte thumbnail met de juiste beeldverhouding; tijdens het laden
 * een spinner.
 */
@Composable
fun PhotoImage(
    photo: ApiPhoto,
    support: PhotoSupport,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Keyed on photo.id, so the load restarts when a different photo is shown and is cancelled
    // when this leaves the composition; if support.load yields null the spinner branch stays up.
    val bitmap by produceState<ImageBitmap?>(initialValue = null, photo.id) {
        value = support.load(photo.id)
    }
    // The aspect ratio comes from the photo's stored size, for example 4000 by 3000 gives 1.333; a
    // zero or negative dimension falls back to 4/3, because aspectRatio needs a ratio above zero.
    val ratio = if (photo.width > 0 && photo.height > 0) {
        photo.width.toFloat() / photo.height
    } else {
        4f / 3f
    }
    // Copied to a local so the null check smart-casts; a delegated state property cannot be
    // smart-cast.
    val current = bitmap
    if (current != null) {
        Image(
            bitmap = current,
            contentDescription = "Foto",
            contentScale = contentScale,
            modifier = modifier.aspectRatio(ratio),
        )
    } else {
        // The placeholder uses the same aspect ratio as the image, so the surrounding layout keeps
        // its size when the bitmap arrives.
        Box(
            modifier = modifier
                .aspectRatio(ratio)
                .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    }
}

/** De plaats van de foto: de opgezochte plek-naam, en zolang die er niet is
 *  het coördinaat; met de kijkrichting erachter als die bekend is. */
@Composable
fun photoWhereText(photo: ApiPhoto, support: PhotoSupport): String {
    val lat = photo.lat
    val lng = photo.lng
    // Returns before the LaunchedEffect below, so no place lookup is requested for a photo without
    // both coordinates.
    if (lat == null || lng == null) return "Plek onbekend"
    // Keyed on photo.id only, so the lookup is requested once per photo and not again on later
    // recompositions.
    LaunchedEffect(photo.id) { support.requestPlace(lat, lng) }
    // Until support.places holds an entry for this coordinate pair, the coordinate itself is shown
    // with five decimals, for example 52.370216, 4.895168 becomes 52.37022, 4.89517; Locale.ROOT
    // keeps the decimal point regardless of the device language.
    val place = support.places[placeKey(lat, lng)]
        ?: String.format(Locale.ROOT, "%.5f, %.5f", lat, lng)
    // A known heading is appended after a middle dot, using the label that headingLabel produces.
    return if (photo.heading != null) "$place · ${headingLabel(photo.heading)}" else place
}

/** De plaats-regel onder een foto-bericht, met optioneel een “Toon op kaart”-link. */
@Composable
fun PhotoLocationLine(
    message: FamilyChatMessage,
    support: PhotoSupport,
    color: Color,
    showOnMap: Boolean = true,
) {
    // A message without a photo renders nothing at all.
    val photo = message.photo ?: return
    Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.Top) {
        Icon(
            Icons.Default.LocationOn,
            contentDescription = null,
            modifier = Modifier.size(14.dp).padding(top = 1.dp),
            tint = color,
        )
        Spacer(Modifier.width(4.dp))
        Column {
            Text(
                text = photoWhereText(photo, support),
                color = color,
                fontSize = 12.sp,
            )
            // The link appears only when showOnMap is true and the photo has a latitude; the
            // full-screen viewer passes false because it has its own map button.
            if (showOnMap && photo.lat != null) {
                Text(
                    text = "Toon op kaart",
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .clickable { support.onShowOnMap(message) }
                        .testTag("photo_show_on_map_${message.id}"),
                    color = color,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textDecoration = TextDecoration.Underline,
                )
            }
        }
    }
}

/** Knop in de reactiebalk: foto nemen of uit de galerij kiezen. */
@Composable
fun AttachPhotoButton(enabled: Boolean, onCamera: () -> Unit, onGallery: () -> Unit) {
    // Menu open state lives only in this composable; it is false again whenever the button leaves
    // the composition.
    var open by remember { mutableStateOf(false) }
    Box {
        // When enabled is false the button ignores taps, so the menu cannot be opened.
        IconButton(
            onClick = { open = true },
            modifier = Modifier.testTag("chat_photo_button"),
            enabled = enabled,
        ) {
            Text("\uD83D\uDCF7")
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            DropdownMenuItem(
                text = { Text("Foto maken") },
                onClick = { open = false; onCamera() },
                leadingIcon = { Text("\uD83D\uDCF7") },
            )
            DropdownMenuItem(
                text = { Text("Kies uit je foto’s") },
                onClick = { open = false; onGallery() },
                leadingIcon = { Text("\uD83D\uDDBC") },
            )
        }
    }
}

/** Korte regel voor het vertoonpaneel van de klaargemaakte foto. */
private fun draftText(draft: PreparedPhoto): String = when {
    // Checked first, so a draft without a latitude always gets the unknown-location text, even
    // when its source is "photo".
    draft.lat == null -> "Zonder plek: je locatie is nu onbekend."
    // A location taken from the photo itself shows no accuracy, only an optional heading.
    draft.source == "photo" -> {
        "Plek uit de foto" + (draft.heading?.let { " · ${headingLabel(it)}" } ?: "")
    }
    else -> {
        "Jouw plek nu" +
            (draft.accuracy?.let { " (±$it m)" } ?: "") +
            (draft.heading?.let { " · ${headingLabel(it)}" } ?: "")
    }
}

/** Vertoonpaneel vóór het verzenden: miniatuur, waar de foto gemaakt werd en
 *  het bijschrift. [places] (plek-sleutel → plek-naam) komt van de aanroeper. */
@Composable
fun PhotoPreviewDialog(
    draft: PreparedPhoto,
    title: String,
    places: Map<String, String>,
    onSend: (caption: String) -> Unit,
    onCancel: () -> Unit,
) {
    // The caption is remembered without a key, so it survives recompositions for as long as the
    // dialog stays shown.
    var caption by remember { mutableStateOf("") }
    // The bitmap conversion is repeated only when the draft changes, not on every keystroke in the
    // caption.
    val bitmap = remember(draft) { draft.preview.asImageBitmap() }
    // A place name is found only when both coordinates are present and the caller's map already
    // has an entry under placeKey; otherwise place is null and no name prefix is shown.
    val place = draft.lat?.let { lat ->
        draft.lng?.let { lng -> places[placeKey(lat, lng)] }
    }
    // Tapping outside or pressing back calls onCancel, the same as the Annuleren button.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        confirmButton = {
            Button(onClick = { onSend(caption) }, modifier = Modifier.testTag("photo_send")) {
                Text("Verzenden")
            }
        },
        dismissButton = { TextButton(onClick = onCancel) { Text("Annuleren") } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Image(
                    bitmap = bitmap,
                    contentDescription = "Voorbeeld",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 280.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black),
                )
                Row(verticalAlignment = Alignment.Top) {
                    Icon(
                        Icons.Default.LocationOn,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                    // With a known name the line reads "name · " followed by the draftText
                    // summary; without one only the summary is shown.
                    Text(
                        text = place?.let { "$it · " }.orEmpty() + draftText(draft),
                        fontSize = 13.sp,
                    )
                }
                OutlinedTextField(
                    value = caption,
                    onValueChange = { caption = it.take(500) },
                    modifier = Modifier.fillMaxWidth().testTag("photo_caption"),
                    placeholder = { Text("Bijschrift (optioneel)") },
                    maxLines = 3,
                )
            }
        },
    )
}

/**
 * A null time gives an empty string, which lets callers drop it; otherwise day-month and 24-hour
 * time in the device's default locale and time zone. A new formatter is built on each call.
 */
internal fun timeText(millis: Long?): String =
    millis?.let { SimpleDateFormat("dd-MM HH:mm", Locale.getDefault()).format(Date(it)) }.orEmpty()

/** Volledig scherm van een foto, met plek, bijschrift en routebeschrijving. */
@Composable
fun PhotoViewerDialog(
    message: FamilyChatMessage,
    support: PhotoSupport,
    onClose: () -> Unit,
) {
    // Without a photo the viewer shows nothing, and onClose is never called from here.
    val photo = message.photo ?: return
    val context = LocalContext.current
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        ),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.95f))
                .testTag("photo_viewer"),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 4.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Empty parts are filtered out before joining, so a missing time or sender leaves
                // no dangling separator.
                Text(
                    text = listOf(message.senderName, timeText(message.createdAtMillis))
                        .filter { it.isNotEmpty() }
                        .joinToString(" · "),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onClose) { Text("✕", color = Color.White) }
            }
            // weight(1f) gives the image all height left between the header row and the caption
            // area, and Fit keeps the whole photo visible.
            Box(
                Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                PhotoImage(
                    photo = photo,
                    support = support,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (message.text.isNotBlank()) {
                    Text(message.text, color = Color.White, fontSize = 14.sp)
                }
                // showOnMap is false here because the buttons below offer the same action.
                PhotoLocationLine(message, support, Color.White, showOnMap = false)
                // Both buttons need both coordinates; without them only the caption and location
                // line are shown.
                if (photo.lat != null && photo.lng != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Button(
                            onClick = { support.onShowOnMap(message) },
                            modifier = Modifier.weight(1f),
                        ) {
                            Text("Toon op kaart")
                        }
                        OutlinedButton(
                            onClick = {
                                val geo = "https://www.google.com/maps/dir/?api=1" +
                                    "&destination=${photo.lat},${photo.lng}"
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(geo)),
                                )
                            },
                            modifier = Modifier.weight(1f),
                        ) {
                            Text("Routebeschrijving")
                        }
                    }
                }
            }
        }
    }
}

/**
 * De aanstip-kaart op de kaart: een “Foto van …”-paneeltje met miniatuur, de
 * plek waar de foto gemaakt werd, de tijd en een routebeschrijving-knop.
 */
@Composable
fun PhotoMapCard(
    message: FamilyChatMessage,
    support: PhotoSupport,
    onClose: () -> Unit,
    onNavigate: (lat: Double, lng: Double) -> Unit,
) {
    // A message without a photo renders no card.
    val photo = message.photo ?: return
    val shape = RoundedCornerShape(24.dp)
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .testTag("photo_map_card"),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The fixed 64 dp size sets the thumbnail box; tapping it hands the message to
                // support.onOpen.
                PhotoImage(
                    photo = photo,
                    support = support,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { support.onOpen(message) },
                )
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        text = "Foto van ${message.senderName}",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Shares the place lookup with the chat bubble, so a name already fetched
                    // there shows here at once.
                    Text(
                        text = photoWhereText(photo, support),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                    // listOfNotNull drops the parts that are missing: with no time, a source other
                    // than "photo" and an accuracy of 8, the line reads "plek van de telefoon · ±8
                    // m".
                    Text(
                        text = listOfNotNull(
                            timeText(message.createdAtMillis).ifEmpty { null },
                            if (photo.source == "photo") "plek uit de foto" else "plek van de telefoon",
                            photo.accuracy?.let { "±$it m" },
                        ).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                    )
                }
                // Closing is left entirely to the caller through onClose; the card keeps no
                // visibility state of its own.
                IconButton(onClick = onClose, modifier = Modifier.size(32.dp)) {
                    Text("✕")
                }
            }
            // The directions button needs both coordinates; inside this check they are passed
            // straight to onNavigate as non-null values.
            if (photo.lat != null && photo.lng != null) {
                // The padding on an empty Spacer acts as a 12 dp vertical gap above the button.
                Spacer(Modifier.padding(top = 12.dp))
                Button(
                    onClick = { onNavigate(photo.lat, photo.lng) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    Text("Routebeschrijving", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
