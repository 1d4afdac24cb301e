package com.example

import com.example.ui.auth.PhoneCredentials

// Logout removes the saved credentials.
suspend fun logoutRequest(credentials: PhoneCredentials) {
    // Only credentials.forget is called; no session state is reset here.
    credentials.forget()
}
