/*
 * Builds the family overview screen in Compose and the helpers it uses for invitations.
 * FamilyScreen splits the incoming members into pending and active lists, renders them in one
 * LazyColumn, and keeps local state for four dialogs: invite, guardian consent, remove or leave,
 * and account deletion. Every action that changes data is handed back through a callback
 * parameter, and the screen shows the outcome only when the caller recomposes it with new family,
 * members, invite, busy or error values. Sharing runs from InviteDialog through inviteShareText to
 * shareInvite, which attaches a bundled image when it can and otherwise sends plain text.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.example.R
import com.example.data.remote.ApiFamily
import com.example.data.remote.ApiMember
import com.example.data.remote.InviteResponse
import java.io.File
import java.io.FileOutputStream
import com.example.data.model.MAX_FAMILY_MEMBERS
import com.example.data.remote.ROLE_CHILD
import com.example.data.remote.ROLE_FRIEND
import com.example.data.remote.ROLE_HEAD
import com.example.data.remote.ROLE_PARENT
import com.example.data.remote.STATUS_ACTIVE
import com.example.data.remote.STATUS_PENDING

/** Nederlandse weergavenaam voor een rol. */
fun roleLabel(role: String): String = when (role) {
    // Maps the four known role constants to Dutch labels; any other value is returned unchanged,
    // so an unrecognised role still shows its raw string instead of failing.
    ROLE_HEAD -> "Familiehoofd"
    ROLE_PARENT -> "Ouder"
    ROLE_CHILD -> "Kind"
    ROLE_FRIEND -> "Vriend of verwant"
    else -> role
}

/**
 * Deeltekst voor een uitnodigingscode, met de downloadlink en de stappen om mee te doen.
 */
fun inviteShareText(
    familyName: String,
    code: String,
    role: String,
    expiresInDays: Int,
    downloadUrl: String,
): String {
    // Lowercased so the label reads mid-sentence, e.g. ROLE_PARENT gives "Ouder" and then "ouder";
    // an unknown role is lowercased in the same way.
    val roleName = roleLabel(role).lowercase()
    // expiresInDays is inserted as is, with no singular form, so a value of 1 reads "1 dagen".
    return "Hoi! Doe je mee met \"$familyName\" in FamFinder? " +
            "Dan zien we elkaar op de kaart en kunnen we samen chatten.\n\n" +
            "1. Download de app: $downloadUrl\n" +
            "2. Maak een account en tik op \"Ik heb een code\".\n" +
            "3. Vul deze code in: $code\n\n" +
            "Je doet mee als $roleName. De code werkt één keer en is " +
            "$expiresInDays dagen geldig; daarna keur ik je aanmelding nog goed."
}

/**
 * Deelt de uitnodigingstekst via de systeemkiezer. Gaat het bijvoegen van de afbeelding
 * mis, dan valt deze terug op de platte tekst, zodat het delen altijd werkt.
 */
private fun shareInvite(context: Context, text: String) {
    // The text is put on the intent before the image is tried, so both the image branch and the
    // plain-text branch carry the same message.
    val intent = Intent(Intent.ACTION_SEND)
    intent.putExtra(Intent.EXTRA_TEXT, text)
    // Every file step is inside runCatching, so any exception here yields null and leads to the
    // text-only branch. This covers an I/O failure, a missing raw resource, or getUriForFile
    // throwing because no FileProvider with this authority covers the file.
    val image = runCatching {
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // The file name is fixed, so each share overwrites the same cached copy instead of adding
        // new files.
        val file = File(dir, "famfinder-uitnodiging.jpg")
        // The nested use calls close both streams even when copyTo throws.
        context.resources.openRawResource(R.raw.famfinder_share)
            .use { input -> FileOutputStream(file).use { output -> input.copyTo(output) } }
        FileProvider.getUriForFile(context, "${context.packageName}.share", file)
    }.getOrNull()
    // Only a successful URI switches the MIME type to image/jpeg; EXTRA_TEXT stays attached
    // alongside the stream.
    if (image != null) {
        intent.type = "image/jpeg"
        intent.putExtra(Intent.EXTRA_STREAM, image)
        // The ClipData plus FLAG_GRANT_READ_URI_PERMISSION carry the read grant for the content
        // URI through the chooser to the receiving app; without them the target could not open the
        // image.
        intent.clipData = ClipData.newRawUri("FamFinder", image)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        intent.type = "text/plain"
    }
    // This call is outside runCatching, so only image preparation has a fallback; a failure to
    // start the chooser is not caught here.
    context.startActivity(Intent.createChooser(intent, "Uitnodiging delen"))
}

/**
 * Familie-overzicht: leden, aanmeldingen goedkeuren, uitnodigen en het eigen account beheren.
 */
@Composable
fun FamilyScreen(
    family: ApiFamily,
    ownMemberId: Long,
    members: List<ApiMember>,
    /** Laatst gezien per lid-id. */
    lastSeen: Map<Long, String>,
    /** Aangemaakte uitnodiging; de dialoog toont dan de code. */
    invite: InviteResponse?,
    /** Zolang er een actie loopt, staan de knoppen uit. */
    busy: Boolean,
    error: String?,
    onCreateInvite: (String) -> Unit,
    onCloseInvite: () -> Unit,
    onApprove: (ApiMember, Boolean) -> Unit,
    onRemoveMember: (Long) -> Unit,
    onChat: (Long) -> Unit,
    onLogout: () -> Unit,
    /** Met wachtwoord vraagt verwijderen het wachtwoord, anders opnieuw inloggen met Google. */
    hasPassword: Boolean,
    /** Wachtwoord alleen bij [hasPassword], anders null. */
    onDeleteAccount: (password: String?) -> Unit,
) {
    // Head implies canManage, so a head gets everything a parent gets, plus the wider roleChoices
    // and the dissolve warning when leaving.
    val isHead = family.role == ROLE_HEAD
    val canManage = isHead || family.role == ROLE_PARENT
    // Members whose status is neither pending nor active fall into neither list and are not shown
    // anywhere.
    val pending = members.filter { it.status == STATUS_PENDING }
    val active = members.filter { it.status == STATUS_ACTIVE }
    // Local flag for the role-picking step; the invite dialog also stays open on its own while the
    // caller supplies a non-null invite.
    var inviting by remember { mutableStateOf(false) }
    // Lid waarvoor ouderlijke toestemming wordt gevraagd.
    val consentFor = remember { mutableStateOf<ApiMember?>(null) }
    // Delegates to the same MutableState as consentFor, so when item content writes consentFor,
    // this block sees it and opens the consent dialog on the next recomposition.
    var pendingConsent by consentFor
    val removing = remember { mutableStateOf<ApiMember?>(null) }
    // Shares state with removing in the same way: list rows and the leave button both open the one
    // confirmation dialog by setting this member.
    var confirmRemove by removing
    var confirmDeleteAccount by remember { mutableStateOf(false) }
    // Het familiehoofd kan elke rol uitnodigen, een ouder alleen kinderen.
    val roleChoices = if (isHead) listOf(ROLE_CHILD, ROLE_PARENT, ROLE_FRIEND) else listOf(ROLE_CHILD)

    // Items appear in a fixed order: header card, optional error, pending section for managers,
    // active members, then account actions.
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("family_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                shape = RoundedCornerShape(22.dp),
            ) {
                Column(modifier = Modifier.padding(18.dp)) {
                    Text(family.name, fontWeight = FontWeight.Black, fontSize = 20.sp,
                        color = MaterialTheme.colorScheme.onPrimaryContainer)
                    // Counts only active members against MAX_FAMILY_MEMBERS, e.g. "Jij bent: Ouder • 4 van
                    // 30 leden".
                    Text("Jij bent: ${roleLabel(family.role)} • ${active.size} van $MAX_FAMILY_MEMBERS leden",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f))
                    // Only heads and parents see the invite button, and it is disabled while busy
                    // so a second invite cannot start mid-request.
                    if (canManage) {
                        Spacer(Modifier.height(12.dp))
                        Button(
                            onClick = { inviting = true },
                            enabled = !busy,
                            modifier = Modifier.fillMaxWidth().testTag("invite_member_button"),
                        ) { Text("Uitnodigingscode maken") }
                    }
                }
            }
        }

        // The error is shown inline as a list item and stays until the caller passes null.
        if (error != null) {
            item { Text(error, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        }

        // Wachtende leden (beheerders kunnen bevestigen of weigeren).
        if (canManage && pending.isNotEmpty()) {
            item { Text("Wacht op goedkeuring", fontWeight = FontWeight.Bold) }
            // Keys carry a prefix so a member id that appears in both lists still yields unique
            // LazyColumn keys. Approving a child first opens the consent dialog (ApproveClick);
            // anyone else is approved at once with false.
            items(
                pending.size,
                key = FamilyItemKeyAt({ "pending_${it.id}" }, pending),
                contentType = FamilyItemTypeAt(FamilyNullItemContentType, pending),
            ) { index ->
                FamilyItemContent(pending, busy, onApprove, consentFor, removing)(this, index)
            }
        }

        // Actieve leden.
        item { Text("Leden", fontWeight = FontWeight.Bold) }
        // The same prefixed-key scheme as the pending list is used. removing is handed to the row
        // content so a row can open the shared removal dialog.
        items(
            active.size,
            key = FamilyItemKeyAt({ "active_${it.id}" }, active),
            contentType = FamilyItemTypeAt(FamilyNullItemContentType, active),
        ) { index ->
            FamilyActiveItemContent(active, ownMemberId, onChat, isHead, busy, lastSeen, removing)(this, index)
        }

        item {
            Spacer(Modifier.height(8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Leaving looks up the user's own entry among active members only; if ownMemberId
                // is not active, the click does nothing. Otherwise the dialog opens in its isMe
                // form.
                TextButton(
                    onClick = { active.firstOrNull { it.id == ownMemberId }?.let { confirmRemove = it } },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().testTag("leave_family"),
                ) { Text("Familie verlaten") }
                // Logging out calls back directly with no confirmation dialog.
                TextButton(
                    onClick = onLogout,
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().testTag("logout"),
                ) { Text("Uitloggen") }
                TextButton(
                    onClick = { confirmDeleteAccount = true },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().testTag("delete_account"),
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Text("Account verwijderen") }
            }
        }
    }

    // Dismissing clears the local flag and asks the caller to drop the invite; if the caller keeps
    // passing a non-null invite, the dialog stays visible.
    if (inviting || invite != null) {
        InviteDialog(
            familyName = family.name,
            roleChoices = roleChoices,
            invite = invite,
            busy = busy,
            onCreate = onCreateInvite,
            onDismiss = { inviting = false; onCloseInvite() },
        )
    }

    // Bevestiging van ouderlijke toestemming.
    pendingConsent?.let { member ->
        GuardianConsentDialog(
            memberName = member.name,
            onConfirm = { pendingConsent = null; onApprove(member, true) },
            onDismiss = { pendingConsent = null },
        )
    }

    // Bevestiging voor verlaten, verwijderen of weigeren; alle drie gaan via onRemoveMember.
    confirmRemove?.let { member ->
        val isMe = member.id == ownMemberId
        // isMe is checked first, so the user's own entry always gets the leave title whatever its
        // status; another pending member gets the refuse title and an active one the remove title.
        // State is cleared before onRemoveMember is called, so the dialog closes whatever the
        // callback does.
        AlertDialog(
            onDismissRequest = { confirmRemove = null },
            title = {
                Text(
                    when {
                        isMe -> "Familie verlaten?"
                        member.status == STATUS_PENDING -> "Verzoek van ${member.name} weigeren?"
                        else -> "${member.name} verwijderen?"
                    },
                )
            },
            text = {
                Text(
                    if (isMe && isHead) "Ben je de enige in de familie, dan wordt de familie opgeheven."
                    else "Dit kan niet ongedaan worden gemaakt. Meedoen kan daarna alleen met een nieuwe code.",
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { confirmRemove = null; onRemoveMember(member.id) },
                    modifier = Modifier.testTag("confirm_remove"),
                ) { Text("Bevestigen") }
            },
            dismissButton = {
                TextButton(onClick = { confirmRemove = null }) { Text("Annuleren") }
            },
        )
    }

    // Verwijderen van het account.
    if (confirmDeleteAccount) {
        // Remembered inside the if block, so the typed password is dropped when the dialog closes
        // and starts empty on the next open.
        var password by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { confirmDeleteAccount = false },
            title = { Text("Account verwijderen?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        if (hasPassword) "Je account en lidmaatschap worden definitief verwijderd. " +
                                "Vul ter bevestiging je wachtwoord in."
                        else "Je account en lidmaatschap worden definitief verwijderd. " +
                                "Bevestig door nog een keer met Google in te loggen.",
                    )
                    // The password field appears only for password accounts; otherwise the caller
                    // receives null and handles the Google sign-in itself.
                    if (hasPassword) {
                        // PasswordVisualTransformation masks the typed characters, and the
                        // Password keyboard type asks the IME for a password keyboard.
                        OutlinedTextField(
                            value = password,
                            onValueChange = { password = it },
                            label = { Text("Wachtwoord") },
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            modifier = Modifier.fillMaxWidth().testTag("delete_password"),
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDeleteAccount = false
                        onDeleteAccount(if (hasPassword) password else null)
                    },
                    enabled = !hasPassword || password.isNotEmpty(),
                    modifier = Modifier.testTag("confirm_delete_account"),
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Text("Definitief verwijderen") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDeleteAccount = false }) { Text("Annuleren") }
            },
        )
    }
}

/** Uitnodigingsdialoog: eerst de rol kiezen, daarna de code kopiëren of delen. */
@Composable
private fun InviteDialog(
    familyName: String,
    roleChoices: List<String>,
    invite: InviteResponse?,
    busy: Boolean,
    onCreate: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The context is needed for the clipboard service, the toast and the share intent.
    val context = LocalContext.current
    // ROLE_CHILD is in both possible roleChoices lists, so this default is always a valid
    // selection; it resets each time the dialog leaves composition.
    var selectedRole by remember { mutableStateOf(ROLE_CHILD) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (invite == null) "Iemand uitnodigen" else "Uitnodigingscode") },
        text = {
            if (invite == null) {
                // Nog geen code: kies als wat deze persoon meedoet.
                Column {
                    Text("Als wat doet deze persoon mee?", fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    // One radio row per allowed role; the test tag embeds the raw role value.
                    roleChoices.forEach { role ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(
                                selected = selectedRole == role,
                                onClick = { selectedRole = role },
                                modifier = Modifier.testTag("invite_role_$role"),
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(roleLabel(role))
                        }
                    }
                }
            } else {
                // Shown once the caller supplies an invite. The code is taken from the response,
                // not from selectedRole, so invite.role decides the role wording.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        invite.code,
                        modifier = Modifier.testTag("invite_code"),
                        fontFamily = FontFamily.Monospace,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Black,
                    )
                    Text(
                        "Deel de code met de persoon die als " +
                                "${roleLabel(invite.role).lowercase()} meedoet, bijvoorbeeld via WhatsApp. " +
                                "Het bericht bevat ook de downloadlink. " +
                                "De code werkt één keer en is ${invite.expiresInDays} dagen geldig. " +
                                "Daarna keur jij de aanmelding nog goed, dus deel hem alleen met wie je kent.",
                        fontSize = 13.sp,
                    )
                }
            }
        },
        confirmButton = {
            if (invite == null) {
                // Sends the chosen role; the dialog switches to the code view only after the
                // caller passes back a non-null invite.
                TextButton(
                    onClick = { onCreate(selectedRole) },
                    enabled = !busy,
                    modifier = Modifier.testTag("invite_create"),
                ) { Text("Aanmaken") }
            } else {
                Row(verticalAlignment = Alignment.Top) {
                    // The clipboard gets the bare code, while sharing sends the full message; a
                    // short toast confirms the copy.
                    TextButton(
                        onClick = {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                                as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("FamFinder-code", invite.code))
                            Toast.makeText(context, "Code gekopieerd", Toast.LENGTH_SHORT).show()
                        },
                    ) { Text("Kopiëren") }
                    // Builds the full message from the family name and the invite's code, role and
                    // expiry, then hands it to shareInvite.
                    TextButton(
                        onClick = {
                            shareInvite(
                                context,
                                inviteShareText(
                                    familyName = familyName,
                                    code = invite.code,
                                    role = invite.role,
                                    expiresInDays = invite.expiresInDays,
                                    downloadUrl = "https://download.example/app/release/",
                                ),
                            )
                        },
                        modifier = Modifier.testTag("invite_share"),
                    ) { Text("Delen") }
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Sluiten") } },
    )
}

/**
 * Vraagt te bevestigen dat de beheerder ouder of voogd is van een lid dat als kind meedoet.
 */
@Composable
private fun GuardianConsentDialog(
    memberName: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered inside this dialog, so the checkbox starts unchecked every time consent is asked
    // for a member.
    var confirmed by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Toestemming voor $memberName") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "$memberName doet mee als kind. Kinderen onder de 16 hebben toestemming " +
                            "van een ouder of voogd nodig. Deze bevestiging wordt op jouw naam vastgelegd.",
                    fontSize = 13.sp,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Confirming is enabled only after this box is ticked; onConfirm, supplied by
                    // FamilyScreen, clears pendingConsent and approves the member with true.
                    Checkbox(
                        checked = confirmed,
                        onCheckedChange = { confirmed = it },
                        modifier = Modifier.testTag("guardian_consent_check"),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text("Ik ben ouder of voogd van $memberName en geef toestemming", fontSize = 13.sp)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = confirmed,
                modifier = Modifier.testTag("guardian_consent_confirm"),
            ) { Text("Toelaten") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuleren") } },
    )
}
