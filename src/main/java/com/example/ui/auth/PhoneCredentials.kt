package com.example.ui.auth

import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

/**
 * Inloggegevens direct vanaf dit toestel: onthouden wachtwoorden, Google-inloggen, en opslaan.
 *
 * Alles loopt via de systeembrede [CredentialManager].
 */
class PhoneCredentials(private val context: Context) {

    private val manager = CredentialManager.create(context)

    /**
     * Het wachtwoord van een eerdere keer, als er op dit toestel een staat. [googleClientId] is de
     * Web-client-id: wordt die meegegeven, dan vinden we óók het Google-account waarmee je eerder
     * hebt ingelogd.
     */
    suspend fun savedLogin(googleClientId: String): SavedLogin? {
        val options = buildList<CredentialOption> {
            add(GetPasswordOption())
            // With an empty client id, only saved passwords are requested and no Google account is
            // offered.
            if (googleClientId.isNotEmpty()) {
                // Only accounts that have signed in to this app before are offered, and the user
                // must still pick one, even when there is just one.
                add(
                    GetGoogleIdOption.Builder()
                        .setServerClientId(googleClientId)
                        .setFilterByAuthorizedAccounts(true)
                        .setAutoSelectEnabled(false)
                        .build(),
                )
            }
        }
        return try {
            // Every GetCredentialException gives null here, including when the user cancels the
            // picker.
            val result = manager.getCredential(context, GetCredentialRequest(options))
            result.credential.toSaved()
        } catch (e: GetCredentialException) {
            // Geen opgeslagen wachtwoord of account op dit toestel — dan log je gewoon zelf in.
            null
        }
    }

    /**
     * Loggen met (een Google-account van) dit toestel. Geeft het Google-id-token terug waarmee
     * de server de gebruiker herkent, of null als je het kiezerscherm wegdrukt.
     */
    suspend fun google(googleClientId: String): String? {
        val option = GetSignInWithGoogleOption.Builder(googleClientId).build()
        return try {
            val result = manager.getCredential(context, GetCredentialRequest(listOf(option)))
            val saved = result.credential.toSaved()
            // null is kept for cancellation only. A password credential or an unreadable token
            // here is treated as a failure.
            if (saved is SavedLogin.Google) saved.idToken
            else throw GoogleSignInFailed("Google gaf geen inloggegevens terug.")
        } catch (e: GetCredentialCancellationException) {
            // The cancellation and no-credential catches must stay above the general
            // GetCredentialException catch, because both are subclasses of it.
            null  // gebruiker koos "annuleren"
        } catch (e: NoCredentialException) {
            // Er staat geen Google-account op het toestel — dat is een redelijk normale situatie.
            throw GoogleSignInFailed("Er staat geen Google-account op deze telefoon.")
        } catch (e: GetCredentialException) {
            // When the exception has no message, its type string is shown instead.
            throw GoogleSignInFailed("Inloggen met Google lukte niet: ${e.message ?: e.type}")
        }
    }

    /** Slaat de inloggegevens op bij het toestel, zodat je ze de volgende keer automatisch ziet. */
    suspend fun savePassword(email: String, password: String) {
        try {
            manager.createCredential(context, CreatePasswordRequest(email, password))
        } catch (e: CreateCredentialException) {
            // Opslaan is geen voorwaarde om in te loggen: een geweigerde of overgeslagen
            // bewaarprompt (of een toestel zonder provider) mag de nieuwe sessie niet tegenhouden.
        }
    }

    /** Wist de inlogstatus bij de credential-providers van dit toestel. */
    suspend fun forget() {
        try {
            manager.clearCredentialState(ClearCredentialStateRequest())
        } catch (e: ClearCredentialException) {
            // Niet kritiek: een fout bij het wissen wordt genegeerd.
        }
    }

    private fun Credential.toSaved(): SavedLogin? = when (this) {
        is PasswordCredential -> SavedLogin.Password(email = id, password = password)
        is CustomCredential -> {
            // Only Google ID-token credentials become SavedLogin.Google. Any other custom
            // credential type maps to null, the same as an unknown credential class.
            if (type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    SavedLogin.Google(GoogleIdTokenCredential.createFrom(data).idToken)
                } catch (e: GoogleIdTokenParsingException) {
                    // A token that can't be parsed gives null. savedLogin then returns null, and
                    // google() then throws GoogleSignInFailed.
                    null
                }
            } else null
        }
        else -> null
    }
}
