/*
 * STAND-IN for the phone's sign-in services behind androidx.credentials: Google Play services'
 * credential provider (the phone's password store and "Sign in with Google"). Not part of the app.
 * androidx.credentials finds it as it finds Play services' provider on a phone without the
 * system Credential Manager service: by the meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY
 * on a service in the app's manifest (CredentialProviderMetadataHolder below). On this host the
 * system service has to be switched off for that (Robolectric offers it, but it never answers).
 *
 * It keeps the passwords handed to it in the app's private preferences and hands back the one
 * saved last. Google sign-in hands out an ID token for this phone's one Google test account
 * (made up on first use), in the form stubs/server/StubServer.kt accepts. There is no picker:
 * a request gets the first credential its options ask for.
 */
package com.example.stub

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CreatePasswordResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.Executor

class StandInCredentialProvider(context: Context) : CredentialProvider {
    private val prefs = context.applicationContext.getSharedPreferences("stand_in_credentials", Context.MODE_PRIVATE)

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val credential = request.credentialOptions.firstNotNullOfOrNull { option ->
            when (option) {
                is GetPasswordOption -> prefs.getString(LAST, null)?.let { PasswordCredential(it, prefs.getString(PASSWORD + it, null)!!) }
                is GetSignInWithGoogleOption -> google()
                // Without the filter any account of the phone will do; with it, only one that
                // signed in to this app before.
                is GetGoogleIdOption -> google().takeIf { !option.filterByAuthorizedAccounts || prefs.getBoolean(AUTHORIZED, false) }
                else -> null
            }
        }
        if (credential is GoogleIdTokenCredential) prefs.edit().putBoolean(AUTHORIZED, true).apply()
        executor.execute {
            if (credential != null) callback.onResult(GetCredentialResponse(credential)) else callback.onError(NoCredentialException())
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        if (request is CreatePasswordRequest) {
            prefs.edit().putString(PASSWORD + request.id, request.password).putString(LAST, request.id).apply()
        }
        executor.execute {
            if (request is CreatePasswordRequest) callback.onResult(CreatePasswordResponse())
            else callback.onError(CreateCredentialUnsupportedException())
        }
    }

    /** Keeps no sign-in session of its own, so there is nothing to clear. */
    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    /** The phone's Google account and a fresh ID token for it. */
    private fun google(): GoogleIdTokenCredential {
        val sub = prefs.getString(GOOGLE_SUB, null)
            ?: (SecureRandom().nextLong() and Long.MAX_VALUE).toString().also { prefs.edit().putString(GOOGLE_SUB, it).apply() }
        val email = "google-$sub@example.com"
        val encode = { json: JSONObject -> Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray()) }
        val token = encode(JSONObject().put("alg", "none")) + "." +
            encode(JSONObject().put("sub", sub).put("email", email).put("name", GOOGLE_NAME)) + ".stand-in"
        return GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).setDisplayName(GOOGLE_NAME).build()
    }

    private companion object {
        const val PASSWORD = "password:"
        const val LAST = "last_saved"
        const val GOOGLE_SUB = "google_sub"
        const val AUTHORIZED = "google_authorized"
        const val GOOGLE_NAME = "Test Gebruiker"
    }
}

/** The manifest's service entry that carries the meta-data naming the provider; never bound. */
class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
