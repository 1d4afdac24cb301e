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

internal val photoCameraIcon: @Composable () -> Unit = { Icon(Icons.Default.PhotoCamera, contentDescription = "Foto versturen", tint = MaterialTheme.colorScheme.primary) }
internal val takePhotoText: @Composable () -> Unit = { Text("Foto maken") }
/**
 * A null description makes screen readers skip the icon, so this only suits places where a text
 * label sits next to it.
 */
internal val photoCameraIconWithoutDescription: @Composable () -> Unit = { Icon(Icons.Default.PhotoCamera, contentDescription = null) }
internal val fromGalleryText: @Composable () -> Unit = { Text("Uit galerij") }
internal val photoLibraryIcon: @Composable () -> Unit = { Icon(Icons.Default.PhotoLibrary, contentDescription = null) }
/**
 * The RowScope receiver matches the content slot of Material 3 buttons, so this can be passed
 * straight in as button content. The 18.dp icon and 6.dp gap are repeated in the other button
 * contents; keep them equal so the buttons line up.
 */
internal val sendButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Versturen") }
internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("Annuleren") }
internal val captionPlaceholderText: @Composable () -> Unit = { Text("Bijschrift (mag leeg)") }
/**
 * A fixed white tint ignores the theme; closeIconDefaultTint follows the surrounding content color
 * instead.
 */
internal val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Sluiten", tint = Color.White) }
internal val showOnMapButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Toon op kaart") }
/**
 * Icon and text are set to white, which overrides the button's content color, so the container
 * color must contrast with white.
 */
internal val navigateButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Navigation, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White); Spacer(Modifier.width(6.dp)); Text("Navigeer", color = Color.White) }
internal val closeIconDefaultTint: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Sluiten") }
internal val openInMapsButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Navigation, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Navigeer in Google Maps", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
