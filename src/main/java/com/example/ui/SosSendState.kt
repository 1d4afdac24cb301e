package com.example.ui

/** Voortgang van het versturen van een SOS. */
sealed interface SosSendState {
    data object Sending : SosSendState
    /**
     * Success records the position flag and the push flag separately.
     */
    data class Sent(val withPosition: Boolean, val pushSent: Boolean) : SosSendState
    data class Failed(val message: String) : SosSendState
}
