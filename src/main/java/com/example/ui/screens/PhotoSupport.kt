package com.example.ui.screens

import androidx.compose.ui.graphics.ImageBitmap
import com.example.ui.FamilyChatMessage

/**
 * Wat de foto's nodig hebben: laden + plaatsnaam, en de acties die
 * een foto met de kaart en de familiechat verbinden.
 */
class PhotoSupport(
    val load: suspend (String) -> ImageBitmap?,
    val places: Map<String, String>,
    val requestPlace: (Double, Double) -> Unit,
    val onOpen: (FamilyChatMessage) -> Unit,
    val onShowOnMap: (FamilyChatMessage) -> Unit
)
