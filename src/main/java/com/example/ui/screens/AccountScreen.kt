/*
 * Shows a full-screen account dialog where the user edits their profile, sets or changes a
 * password, and signs out. Every field lives in local Compose state seeded from the given user,
 * and nothing is sent until a button is pressed. Save hands the profile values to onUpdateProfile.
 * The password button first checks the new password with passwordProblem and only then calls
 * onChangePassword. Both actions take a completion callback that the caller runs on success, and
 * that callback is how the screen learns to show its confirmation and clear the password fields.
 * busy and error come from the caller, to disable the buttons and to show a message above the
 * form.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.remote.ApiUser
import com.example.ui.auth.passwordProblem
import com.example.ui.avatarColorFor
import com.example.ui.avatarLabel

/** Kleuren om uit te kiezen voor de eigen avatar. */
private val AVATAR_COLORS = listOf(
    "#DC2626", "#F59E0B", "#16A34A", "#0891B2", "#2563EB", "#7C3AED", "#DB2777", "#475569",
)

/**
 * Account over de tabs heen: profiel (naam, avatarkleur, emoji, telefoon), wachtwoord wijzigen
 * of, bij een Google-account zonder wachtwoord, instellen, en uitloggen.
 */
@Composable
fun AccountScreen(
    user: ApiUser,
    busy: Boolean,
    error: String?,
    onUpdateProfile: (name: String, avatarColor: String?, avatarEmoji: String?, phone: String, onDone: () -> Unit) -> Unit,
    /** Huidig wachtwoord alleen bij [ApiUser.hasPassword], anders null (de aanroeper vraagt Google). */
    onChangePassword: (currentPassword: String?, newPassword: String, onDone: () -> Unit) -> Unit,
    onSignOut: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The fields are seeded from user only once. remember has no key, so a later user with other
    // values does not reset what is shown while the dialog stays open.
    var name by remember { mutableStateOf(user.name) }
    var color by remember { mutableStateOf(user.avatarColor) }
    // A null emoji or phone is edited as an empty string. The emoji turns back into null on save
    // when it is blank, but the phone is always sent as a string.
    var emoji by remember { mutableStateOf(user.avatarEmoji.orEmpty()) }
    var phone by remember { mutableStateOf(user.phone.orEmpty()) }
    // Shows the saved confirmation. Every profile edit sets it back to false, so the message only
    // stands for the values that were actually sent.
    var saved by remember { mutableStateOf(false) }
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Holds the message from the local password rule. It is cleared on each edit of the new
    // password.
    var problem by remember { mutableStateOf<String?>(null) }
    // Set only from the onDone callback of a password change, never on a failed attempt.
    var changed by remember { mutableStateOf(false) }

    // usePlatformDefaultWidth = false lets the Surface below fill the whole screen instead of the
    // narrow default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize().testTag("account_screen")) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The preview uses the unsaved name, colour and emoji, so every edit shows at
                    // once. A blank emoji is passed as null, the same value Save would send.
                    AvatarCircle(avatarColorFor(user.id, color), avatarLabel(name, emoji.ifBlank { null }), 48)
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Account", fontWeight = FontWeight.Black, fontSize = 20.sp)
                        user.email?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    }
                    IconButton(onClick = onDismiss, modifier = Modifier.testTag("account_close")) {
                        Icon(Icons.Default.Close, contentDescription = "Sluiten")
                    }
                }
                // One error line serves both the profile and the password section, since both
                // report through the caller's error.
                if (error != null) {
                    Text(error, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                }

                Text("Profiel", fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; saved = false },
                    label = { Text("Naam") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("account_name"),
                )
                Text("Avatarkleur", fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each swatch is found selected by exact string equality with color. A stored
                    // colour outside this list, or one in other letter case (for example "#dc2626"
                    // against "#DC2626"), shows no border on any swatch.
                    AVATAR_COLORS.forEach { hex ->
                        Box(
                            modifier = Modifier
                                .size(30.dp)
                                .background(Color(android.graphics.Color.parseColor(hex)), CircleShape)
                                .border(3.dp, if (hex == color) MaterialTheme.colorScheme.onSurface else Color.Transparent, CircleShape)
                                .clickable { color = hex; saved = false }
                                .testTag("account_color_${hex.removePrefix("#")}"),
                        )
                    }
                }
                // The emoji is trimmed on every keystroke, so spaces can never be typed around it.
                OutlinedTextField(
                    value = emoji,
                    onValueChange = { emoji = it.trim(); saved = false },
                    label = { Text("Emoji (mag leeg)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("account_emoji"),
                )
                // The phone keyboard only changes the input keys. The text itself is not checked
                // here and is sent as typed.
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it; saved = false },
                    label = { Text("Telefoonnummer") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth().testTag("account_phone"),
                )
                // Enabled only when not busy and the name is not blank. The name is sent as typed,
                // without trimming. saved turns true only when the caller runs the callback.
                Button(
                    onClick = { onUpdateProfile(name, color, emoji.ifBlank { null }, phone) { saved = true } },
                    enabled = !busy && name.isNotBlank(),
                    modifier = Modifier.fillMaxWidth().testTag("account_save"),
                ) { Text("Opslaan") }
                if (saved) Text("Profiel opgeslagen.", fontSize = 13.sp)

                HorizontalDivider()
                Text("Wachtwoord", fontWeight = FontWeight.Bold)
                // hasPassword chooses between asking for the current password and explaining the
                // Google confirmation. It also decides the button label and the value passed as
                // the current password.
                if (user.hasPassword) {
                    OutlinedTextField(
                        value = currentPassword,
                        onValueChange = { currentPassword = it },
                        label = { Text("Huidig wachtwoord") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        modifier = Modifier.fillMaxWidth().testTag("account_current_password"),
                    )
                } else {
                    Text(
                        "Je logt in met Google en hebt nog geen wachtwoord. " +
                            "Je bevestigt een nieuw wachtwoord door nog een keer met Google in te loggen.",
                        fontSize = 13.sp,
                    )
                }
                // Editing the new password clears any earlier rule message and any earlier
                // "changed" confirmation.
                OutlinedTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it; problem = null; changed = false },
                    label = { Text("Nieuw wachtwoord") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth().testTag("account_new_password"),
                )
                problem?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
                // With a password, the button stays disabled until a current password is typed:
                // hasPassword true and an empty field give false. Without a password, only busy
                // disables it.
                OutlinedButton(
                    onClick = {
                        // A password the app's own rule refuses is never sent.
                        problem = passwordProblem(newPassword)
                        if (problem == null) {
                            // null is sent as the current password for an account without one. On
                            // success both fields are emptied, so the passwords don't stay in
                            // state after the change.
                            onChangePassword(if (user.hasPassword) currentPassword else null, newPassword) {
                                currentPassword = ""
                                newPassword = ""
                                changed = true
                            }
                        }
                    },
                    enabled = !busy && (!user.hasPassword || currentPassword.isNotEmpty()),
                    modifier = Modifier.fillMaxWidth().testTag("account_change_password"),
                ) { Text(if (user.hasPassword) "Wachtwoord wijzigen" else "Wachtwoord instellen") }
                // Shown until the new-password field is edited again.
                if (changed) Text("Wachtwoord gewijzigd.", fontSize = 13.sp)

                HorizontalDivider()
                // Sign-out calls the caller at once, with no confirmation step, and the dialog
                // does not dismiss itself.
                TextButton(
                    onClick = onSignOut,
                    modifier = Modifier.fillMaxWidth().testTag("account_logout"),
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Text("Uitloggen") }
            }
        }
    }
}
