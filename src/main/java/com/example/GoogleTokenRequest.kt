package com.example

import com.example.ui.auth.GoogleSignInFailed
import com.example.ui.auth.PhoneCredentials
import com.example.ui.auth.SessionViewModel

// Requests a Google token and hands it to onToken; a failed sign-in is shown
// as an error on the session.
suspend fun googleTokenRequest(
    credentials: PhoneCredentials,
    googleClientId: String,
    onToken: (String) -> Unit,
    session: SessionViewModel,
) {
    try {
        // A null token skips onToken and shows no error.
        credentials.google(googleClientId)?.let(onToken)
    } catch (error: GoogleSignInFailed) {
        // Only GoogleSignInFailed is caught; an error without a message shows the fixed text.
        session.showError(error.message ?: "Inloggen met Google lukte niet.")
    }
}
