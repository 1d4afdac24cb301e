package com.example.ui.screens

import com.example.ui.FamilyChatMessage

/**
 * Mbështetja e zinxhirit të fotove: shkarkim + vendndodhje, dhe veprimet që
 * lidhin foton me hartën dhe me bisedën familjare.
 */
class PhotoSupport(
    val load: suspend (String) -> androidx.compose.ui.graphics.ImageBitmap?,
    val places: Map<String, String>,
    val requestPlace: (Double, Double) -> Unit,
    val onOpen: (FamilyChatMessage) -> Unit,
    val onShowOnMap: (FamilyChatMessage) -> Unit
)
