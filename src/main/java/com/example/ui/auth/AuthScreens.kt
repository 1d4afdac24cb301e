/*
 * Compose screens for the phase before a user is an approved family member: sign-in or
 * registration, a Google consent dialog, loading and offline states, creating or joining a family,
 * and waiting for approval. Each screen keeps only its own form input and reports actions through
 * callback parameters. Loading flags and server errors come in as parameters, so the caller
 * decides which screen is shown and when an error clears. The login, offline, family-setup and
 * pending screens share AuthPage for logo, title, subtitle and a scrollable body. passwordProblem
 * holds the registration password rules and can also be called outside composition.
 */
package com.example.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.data.remote.ApiFamily
import kotlinx.coroutines.delay

/**
 * Compared against String.length, which counts UTF-16 code units, so an emoji outside the Basic
 * Multilingual Plane counts as two.
 */
const val MIN_PASSWORD_CHARS = 10

/**
 * Measured in UTF-8 bytes, so the limit in visible characters depends on the script: 72 ASCII
 * letters pass, but only 36 characters such as é (two bytes each) fit.
 */
const val MAX_PASSWORD_BYTES = 72

/**
 * Time between automatic refreshes on PendingScreen; the first one fires a full interval after the
 * screen appears, not immediately.
 */
private const val PENDING_REFRESH_MILLIS = 30_000L

/**
 * Client-side password check: at least [MIN_PASSWORD_CHARS] characters and
 * at most [MAX_PASSWORD_BYTES] UTF-8 bytes.
 *
 * Returns a user-facing message, or null if the password is fine.
 */
fun passwordProblem(password: String): String? = when {
    // The length check runs first, so a 5-character password gets the "too short" message even if
    // it has multibyte characters.
    password.length < MIN_PASSWORD_CHARS ->
        "Kies een wachtwoord van minimaal $MIN_PASSWORD_CHARS tekens."
    // Example: 40 copies of é has length 40, which passes the minimum, but encodes to 80 bytes, so
    // this branch rejects it.
    password.toByteArray(Charsets.UTF_8).size > MAX_PASSWORD_BYTES ->
        "Dit wachtwoord is te lang (maximaal $MAX_PASSWORD_BYTES bytes)."
    else -> null
}

/**
 * Shared chrome for the login-phase screens: logo, title, subtitle and a
 * scrollable body.
 */
@Composable
private fun AuthPage(
    title: String,
    subtitle: String,
    content: @Composable () -> Unit,
) {
    // Modifier order matters here. imePadding comes before verticalScroll, so the scrolling
    // viewport shrinks above the soft keyboard and lower fields can still be scrolled into view.
    // The 24.dp padding comes after the scroll, so it is part of the scrolled content rather than
    // a fixed frame.
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // align works here because this is inside a Column; the title and subtitle keep the
            // Column's default start alignment.
            AppLogo(Modifier.align(Alignment.CenterHorizontally).size(150.dp))
            Text(
                title,
                fontWeight = FontWeight.Black,
                fontSize = 26.sp,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                subtitle,
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(4.dp))
            // The caller's body is placed last, so every field and button inherits the 12.dp
            // spacing from this Column.
            content()
        }
    }
}

/**
 * Consent dialog shown before Google sign-in; the accept button stays
 * disabled until the checkbox is ticked.
 */
@Composable
fun GooglePrivacyDialog(
    onAccept: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Uses remember rather than rememberSaveable, so the tick resets whenever the dialog leaves
    // composition and must be given again each time it opens.
    var acknowledged by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Privacy") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Same privacy text as the registration form in LoginScreen; both copies must be
                // edited together.
                Text(
                    "FamFinder bewaart je naam, e-mailadres en familielidmaatschap op " +
                        "de server om de app te laten werken. Je kunt je account altijd " +
                        "zelf wissen. De volledige privacyverklaring volgt nog: gebruik " +
                        "de app voorlopig alleen als test binnen je eigen gezin.",
                    fontSize = 13.sp,
                )
                Text(
                    "Je naam en e-mailadres komen van je Google-account.",
                    fontSize = 13.sp,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The only way to set acknowledged; onAccept is not told the flag, because the
                    // confirm button below cannot be clicked until it is true.
                    Checkbox(
                        checked = acknowledged,
                        onCheckedChange = { acknowledged = it },
                        modifier = Modifier.testTag("google_privacy"),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text("Ik ga hiermee akkoord", fontSize = 14.sp)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = onAccept,
                enabled = acknowledged,
                modifier = Modifier.testTag("google_privacy_accept"),
            ) { Text("Verder met Google") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Annuleren") }
        },
    )
}

/**
 * Shows the logo drawable. The test tag is added after the caller's modifier, so callers can size
 * or align it without losing the tag.
 */
@Composable
fun AppLogo(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.famfinder_logo),
        contentDescription = "Logo",
        modifier = modifier.testTag("app_logo"),
    )
}

/**
 * Renders nothing when error is null, so callers can pass an optional message without checking it
 * first.
 */
@Composable
private fun ErrorText(error: String?) {
    if (error != null) {
        Text(
            error,
            color = MaterialTheme.colorScheme.error,
            fontSize = 13.sp,
            modifier = Modifier.testTag("auth_error"),
        )
    }
}

/**
 * Centered logo and spinner with no actions and no parameters; it only stays until the caller
 * swaps it for another screen.
 */
@Composable
fun LoadingScreen() {
    Scaffold { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                AppLogo(Modifier.size(150.dp))
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
fun OfflineScreen(
    onRetry: () -> Unit,
) {
    // The retry button is the only action; what retry does, and when this screen is left, is up to
    // the caller.
    AuthPage(
        title = "Geen verbinding",
        subtitle = "FamFinder kan de server niet bereiken. Controleer je internet. " +
            "In een noodgeval: bel 112.",
    ) {
        Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) { Text("Opnieuw proberen") }
    }
}

@Composable
fun LoginScreen(
    isLoading: Boolean,
    error: String?,
    onLogin: (email: String, password: String) -> Unit,
    onRegister: (name: String, email: String, password: String, privacyAccepted: Boolean) -> Unit,
    onGoogle: (() -> Unit)?,
    onClearError: () -> Unit,
) {
    // Mode, name, email, consent and the client-side error use rememberSaveable, so they survive
    // recreation of the activity.
    var isRegister by rememberSaveable { mutableStateOf(false) }
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    // The password uses plain remember, so it is never written into saved state and is empty again
    // after the activity is recreated.
    var password by remember { mutableStateOf("") }
    var acceptPrivacy by rememberSaveable { mutableStateOf(false) }
    var clientError by rememberSaveable { mutableStateOf<String?>(null) }

    AuthPage(
        title = if (isRegister) "Account maken" else "Inloggen",
        subtitle = if (isRegister) {
            "Maak een account om je familie te vinden."
        } else {
            "Welkom terug bij FamFinder."
        },
    ) {
        if (isRegister) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it.take(60) },
                label = { Text("Naam") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("auth_name"),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
            )
        }
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("E-mailadres") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("auth_email"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        // The hint under the field appears only in register mode, matching the fact that
        // passwordProblem is applied only on registration.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Wachtwoord") },
            supportingText = if (isRegister) {
                { Text("Minimaal $MIN_PASSWORD_CHARS tekens") }
            } else {
                null
            },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth().testTag("auth_password"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        if (isRegister) {
            Text(
                "FamFinder bewaart je naam, e-mailadres en familielidmaatschap op " +
                    "de server om de app te laten werken. Je kunt je account altijd " +
                    "zelf wissen. De volledige privacyverklaring volgt nog: gebruik " +
                    "de app voorlopig alleen als test binnen je eigen gezin.",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = acceptPrivacy,
                    onCheckedChange = { acceptPrivacy = it },
                    modifier = Modifier.testTag("auth_privacy"),
                )
                Spacer(Modifier.width(4.dp))
                Text("Ik ga hiermee akkoord", fontSize = 14.sp)
            }
        }
        // A local validation message takes precedence over the error parameter; the server error
        // shows again once clientError is cleared.
        ErrorText(clientError ?: error)
        Button(
            onClick = {
                clientError = null
                if (isRegister) {
                    // The first failing check wins, in this order: name, email, consent, password.
                    // Example: a blank name and an unticked box yield only the name message.
                    clientError = when {
                        name.isBlank() -> "Vul je naam in."
                        email.isBlank() -> "Vul je e-mailadres in."
                        !acceptPrivacy -> "Ga eerst akkoord met de privacyvoorwaarden."
                        else -> passwordProblem(password)
                    }
                    // onRegister runs only when every check passed; acceptPrivacy is always true
                    // at that point.
                    if (clientError == null) onRegister(name, email, password, acceptPrivacy)
                } else {
                    // Login checks only that both fields are present; password length and byte
                    // rules are not applied here.
                    if (email.isBlank() || password.isEmpty()) {
                        clientError = "Vul je e-mailadres en wachtwoord in."
                    } else {
                        onLogin(email, password)
                    }
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth().testTag("auth_submit"),
        ) {
            Text(if (isRegister) "Account maken" else "Inloggen")
        }
        // When onGoogle is null, the divider and the Google button are left out entirely.
        if (onGoogle != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                HorizontalDivider(Modifier.weight(1f))
                Text(
                    "of",
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
                HorizontalDivider(Modifier.weight(1f))
            }
            // Clears only the local error before delegating; any server error stays visible until
            // the caller updates error.
            OutlinedButton(
                onClick = {
                    clientError = null
                    onGoogle()
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth().testTag("auth_google"),
            ) {
                Text(if (isRegister) "Account maken met Google" else "Inloggen met Google")
            }
        }
        // This toggle is not disabled while loading. It keeps the typed name, email and password,
        // clears the local error and asks the caller to clear its own error through onClearError.
        TextButton(
            onClick = {
                isRegister = !isRegister
                clientError = null
                onClearError()
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                if (isRegister) {
                    "Ik heb al een account"
                } else {
                    "Nog geen account? Maak er een"
                },
            )
        }
    }
}

@Composable
fun FamilySetupScreen(
    userName: String,
    isLoading: Boolean,
    error: String?,
    onCreate: (String) -> Unit,
    onJoin: (String) -> Unit,
    onLogout: () -> Unit,
) {
    // Both fields are saveable and independent; filling one does not clear the other.
    var familyName by rememberSaveable { mutableStateOf("") }
    var joinCode by rememberSaveable { mutableStateOf("") }

    AuthPage(
        title = "Hoi $userName",
        subtitle = "Maak een nieuwe familie aan, of doe mee met een code van je familiehoofd.",
    ) {
        Text("Nieuwe familie", fontWeight = FontWeight.Bold, fontSize = 16.sp)
        // Input is cut to 60 UTF-16 code units, the same cap as the registration name.
        OutlinedTextField(
            value = familyName,
            onValueChange = { familyName = it.take(60) },
            label = { Text("Naam van de familie") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("family_name"),
        )
        // Enabled only for a non-blank name, but the value is passed untrimmed, so leading and
        // trailing spaces reach onCreate.
        Button(
            onClick = { onCreate(familyName) },
            enabled = !isLoading && familyName.isNotBlank(),
            modifier = Modifier.fillMaxWidth().testTag("family_create"),
        ) { Text("Familie aanmaken") }

        HorizontalDivider(Modifier.padding(vertical = 8.dp))

        Text("Ik heb een code", fontWeight = FontWeight.Bold, fontSize = 16.sp)
        // KeyboardCapitalization.Characters is only a keyboard hint: the text is not uppercased
        // here, so lowercase input reaches onJoin as typed. Input is cut to 20 code units.
        OutlinedTextField(
            value = joinCode,
            onValueChange = { joinCode = it.take(20) },
            label = { Text("Code van je familiehoofd") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("family_code"),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
        )
        OutlinedButton(
            onClick = { onJoin(joinCode) },
            enabled = !isLoading && joinCode.isNotBlank(),
            modifier = Modifier.fillMaxWidth().testTag("family_join"),
        ) { Text("Aanvraag versturen") }

        // Shared by both actions, so the caller's error is shown below the join section whichever
        // button caused it.
        ErrorText(error)

        TextButton(onClick = onLogout, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
            Text("Uitloggen")
        }
    }
}

@Composable
fun PendingScreen(
    family: ApiFamily,
    isLoading: Boolean,
    error: String?,
    onRefresh: () -> Unit,
    onCancel: () -> Unit,
    onLogout: () -> Unit,
) {
    // Poll for approval while waiting.
    LaunchedEffect(family.id) {
        // The loop has no exit condition of its own; it stops when the effect's coroutine is
        // cancelled, which delay turns into a CancellationException. That happens when the screen
        // leaves composition or family.id changes, and a new id restarts the wait from zero.
        while (true) {
            delay(PENDING_REFRESH_MILLIS)
            onRefresh()
        }
    }

    AuthPage(
        title = "Wachten op goedkeuring",
        subtitle = "Het familiehoofd van \"${family.name}\" moet je aanvraag nog goedkeuren. " +
            "Tot die tijd zie je niemand in de familie.",
    ) {
        // The error is placed above the actions here, unlike the family setup screen, where it
        // follows them.
        ErrorText(error)
        Button(
            onClick = onRefresh,
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth().testTag("pending_refresh"),
        ) { Text("Nu controleren") }
        // Cancel and logout are disabled while loading, but the timed refresh above still calls
        // onRefresh regardless of isLoading.
        OutlinedButton(
            onClick = onCancel,
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth().testTag("pending_cancel"),
        ) { Text("Aanvraag intrekken") }
        TextButton(onClick = onLogout, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
            Text("Uitloggen")
        }
    }
}
