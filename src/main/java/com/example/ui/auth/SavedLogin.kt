package com.example.ui.auth

/** Een opgeslagen manier om dit toestel in te laten loggen. */
sealed interface SavedLogin {
    /** Een wachtwoord dat je ooit bij deze telefoon hebt opgeslagen. */
    data class Password(val email: String, val password: String) : SavedLogin

    /** Een Google-account van deze telefoon; [idToken] is wat wij bij de server inwisselen. */
    data class Google(val idToken: String) : SavedLogin
}
