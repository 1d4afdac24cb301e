package com.example.ui.auth

/** Gebruiker heeft Google-inloggen niet kunnen afronden. */
class GoogleSignInFailed(message: String) : Exception(message)
