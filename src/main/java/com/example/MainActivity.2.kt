package com.example

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.auth.PhoneCredentials
import com.example.ui.auth.SessionState
import com.example.ui.auth.SessionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Exchanges the Google ID token through [credentials] and hands the result to [onToken].
 */
private suspend fun exchangeGoogleToken(
    credentials: PhoneCredentials,
    googleIdToken: String,
    onToken: (String) -> Unit,
    model: SessionViewModel,
) {
    // onToken runs only if the exchange returns normally; a thrown exception never reaches the
    // callback.
    onToken(credentials.postGoogleExchange(googleIdToken))
}

/**
 * Revokes the backend session, then signs out locally.
 */
private suspend fun logoutRoutine(credentials: PhoneCredentials) {
    // If this call throws, nothing catches it, so the local signOut below is skipped.
    credentials.postAuthLogout()
    credentials.signOut()
}

/** Each call starts the Google token exchange and passes the token to the given callback. */
private fun googleTokenAction(
    scope: CoroutineScope,
    credentials: PhoneCredentials,
    googleIdToken: String,
    model: SessionViewModel,
): ((String) -> Unit) -> Unit = { onToken ->
    scope.launch { exchangeGoogleToken(credentials, googleIdToken, onToken, model) }
}

/** Starts the logout routine in the background and immediately moves the session to logged out. */
private fun logoutAction(
    scope: CoroutineScope,
    model: SessionViewModel,
    credentials: PhoneCredentials,
): () -> Unit = {
    scope.launch { logoutRoutine(credentials) }
    model.logout()
}

private fun retryAction(model: SessionViewModel): () -> Unit = {
    model.retryFromOffline()
}

private fun loginAction(model: SessionViewModel): (String, String) -> Unit = { email, password ->
    model.login(email, password)
}

/** Fetches a Google token and signs in with it. */
private fun googleLoginAction(
    googleToken: ((String) -> Unit) -> Unit,
    model: SessionViewModel,
): () -> Unit = {
    googleToken { model.loginWithGoogle(it) }
}

/**
 * The cast is checked only when the action runs, against the state captured when it was created.
 * If that state is not Pending, it throws ClassCastException.
 */
private fun removeMemberAction(model: SessionViewModel, state: SessionState): () -> Unit = {
    model.removeMember((state as SessionState.Pending).user.id)
}

/**
 * The token is captured when the action is built, so every call reuses that same token.
 */
private fun googleLinkAction(model: SessionViewModel, token: String): () -> Unit = {
    model.loginWithGoogle(token, true)
}

@Composable
private fun NotLinkedBanner(message: String) {
    // UI tests look up the banner by this tag.
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("not_linked_banner"),
        color = Color(0xFFFEF3C7),
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color(0xFF92400E),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
