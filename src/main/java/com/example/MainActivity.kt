package com.example

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.credentials.GetCredentialResponse
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.auth.FamilySetupScreen
import com.example.ui.auth.GooglePrivacyDialog
import com.example.ui.auth.LoadingScreen
import com.example.ui.auth.LoginScreen
import com.example.ui.auth.OfflineScreen
import com.example.ui.auth.PendingScreen
import com.example.ui.auth.PhoneCredentials
import com.example.ui.auth.SavedLogin
import com.example.ui.auth.SessionState
import com.example.ui.auth.SessionViewModel

// Root composable: picks the auth or family screen that matches the session state.
@Composable
fun SpotFamRoot(model: SessionViewModel = viewModel()) {
    val state by model.state.collectAsState()
    val busy by model.busy.collectAsState()
    val error by model.error.collectAsState()
    val passwordToSave by model.passwordToSave.collectAsState()
    val googlePrivacy by model.googlePrivacy.collectAsState()
    val context = LocalContext.current
    // Keyed on context, so the credential helper is rebuilt only when the context changes, not on
    // every recomposition.
    val credentials = remember(context) { PhoneCredentials(context) }
    val coroutineScope = rememberCoroutineScope()
    // The takeIf below yields null only if this string is empty, which hides the Google button on
    // the login screen.
    val webClientId = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"
    // Google sign-in is only offered when a web client id is configured.
    val signInWithGoogle = webClientId.takeIf { it.isNotEmpty() }?.let { clientId ->
        { callback: GetCredentialResponse.() -> Unit ->
            googleSignInCallback(coroutineScope, credentials, clientId, model, callback)
        }
    }
    val onGoogleSignIn = { googleSignIn(coroutineScope, model, credentials) }

    // A Boolean key restarts the effect only on entering or leaving LoggedOut, not on other state
    // changes.
    val signedOut = (state as? SessionState.LoggedOut) != null
    // Offers the login stored on the phone once after landing on the login screen.
    LaunchedEffect(signedOut) {
        // A change of the key cancels a lookup still running, so leaving the login screen drops
        // the offer.
        if (!signedOut || !model.takeSavedLoginOffer()) return@LaunchedEffect
        when (val saved = credentials.savedLogin(webClientId)) {
            is SavedLogin.Password -> model.login(saved.email, saved.password, false)
            is SavedLogin.Google -> model.loginWithGoogle(saved.idToken)
            // Nothing stored on the phone, so the login screen stays as is.
            null -> Unit
        }
    }
    LaunchedEffect(passwordToSave) {
        passwordToSave?.let { (email, password) ->
            credentials.savePassword(email, password)
            // Reported back only after the phone store call returns.
            model.passwordSaved()
        }
    }
    when (val current = state) {
        SessionState.Loading -> LoadingScreen()
        SessionState.Offline -> OfflineScreen(onRetry = { retryOffline(model) })
        SessionState.LoggedOut -> LoginScreen(
            busy, error,
            { email, password -> loginWithCredentials(model, email, password) },
            model::register,
            signInWithGoogle?.let { { runGoogleSignInCallback(it, model) } },
            model::clearError,
        )
        is SessionState.NoFamily -> FamilySetupScreen(
            current.user.name, busy, error, model::createFamily, model::joinFamily, onGoogleSignIn
        )
        is SessionState.Pending -> PendingScreen(
            current.family, busy, error, model::refresh, { refreshPending(model, current) }, onGoogleSignIn
        )
        is SessionState.Active -> SpotFamApp(model, current, signInWithGoogle, onGoogleSignIn)
    }
    // Copied into a local because a delegated property cannot be smart-cast to non-null for the
    // lambda.
    val offeredEmail = googlePrivacy
    if (offeredEmail != null) {
        GooglePrivacyDialog(onAccept = { acceptGooglePrivacy(model, offeredEmail) },
            onDismiss = model::cancelGooglePrivacy)
    }
}

private const val FAMILY_REFRESH_MILLIS = 30_000L
private const val SOS_CHAT_REFRESH_MILLIS = 10_000L
