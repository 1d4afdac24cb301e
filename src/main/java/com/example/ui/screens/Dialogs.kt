/*
 * Compose dialogs for the family safety screens: a full-screen SOS dialog, a form for adding a
 * safe zone, a notice that the family member limit is reached, and an alert for an SOS that
 * arrives from another member. Each dialog keeps only local UI state, such as the countdown, the
 * blink animation or the form fields. Results go out through the callback parameters. The caller
 * must remove a dialog from composition when onDismiss fires, and must pass a new SosSendState for
 * the SOS dialog's status text to change.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.ui.FamilySos
import com.example.ui.SosSendState
import kotlinx.coroutines.delay

@Composable
fun SosEmergencyDialog(
    state: SosSendState?,
    onConfirmSos: () -> Unit,
    onImSafe: () -> Unit,
    onDismiss: () -> Unit,
    headName: String? = null,
    headPhone: String? = null
) {
    val context = LocalContext.current
    // The number of seconds still to wait before the SOS fires on its own; it is shown in large
    // type and counts 3, 2, 1.
    var countdown by remember { mutableIntStateOf(3) }
    // A non-null state means the SOS was already triggered, so the
    // countdown is skipped and the result screen is shown directly.
    var isTriggered by remember { mutableStateOf(state != null) }

    // Keyed on Unit, so it runs once when the dialog enters composition and is not restarted when
    // state changes. Tapping cancel only calls onDismiss. The countdown stops because the
    // coroutine is cancelled when the caller removes the dialog. If the dialog stays shown, the
    // SOS still fires.
    LaunchedEffect(Unit) {
        // From 3 this loop waits three times, 1000 ms each, so the SOS fires about three seconds
        // after the dialog appears. The isTriggered check means the loop is skipped entirely when
        // a state was already given.
        while (countdown > 0 && !isTriggered) {
            delay(1000)
            countdown--
        }
        // Both conditions must hold, so onConfirmSos is never called a second time when the dialog
        // opened already triggered. Setting isTriggered before the call switches the UI to the
        // status screen right away, even though state may still be null.
        if (countdown == 0 && !isTriggered) {
            isTriggered = true
            onConfirmSos()
        }
    }

    // Pulses the alpha of the red circle between 0.4 and 1. Each direction takes 400 ms and
    // Reverse makes it bounce back, so one full cycle takes about 800 ms for as long as the dialog
    // is shown.
    val infiniteTransition = rememberInfiniteTransition(label = "siren")
    val blinkAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(400),
            repeatMode = RepeatMode.Reverse
        ),
        label = "sirenAlpha"
    )

    // usePlatformDefaultWidth = false removes the platform's width limit on dialogs, so the
    // fillMaxSize Surface below can cover the whole screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The colour comes from the background modifier, placed before padding so that it reaches
        // the screen edges. The Surface colour is transparent so it does not paint over that
        // background.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF7F1D1D))
                .padding(24.dp)
                .testTag("sos_emergency_dialog"),
            color = Color.Transparent
        ) {
            // SpaceBetween pins the close row to the top, the status block to the middle and the
            // button column to the bottom.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Available in both phases. During the countdown it acts the same as the
                    // cancel button.
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Sluiten",
                            tint = Color.White
                        )
                    }
                }

                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Box(
                        modifier = Modifier
                            .size(140.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFDC2626).copy(alpha = blinkAlpha))
                            .border(4.dp, Color.White, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Shield,
                            contentDescription = "SOS",
                            modifier = Modifier.size(72.dp),
                            tint = Color.White
                        )
                    }
                    Spacer(Modifier.height(24.dp))

                    // The branch depends on isTriggered, not on state. This is why a null state
                    // after the automatic trigger shows the "sending" text rather than the
                    // countdown.
                    if (!isTriggered) {
                        Text(
                            text = "NOODOPROEP START IN",
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "$countdown",
                            color = Color.White,
                            fontSize = 64.sp,
                            fontWeight = FontWeight.Black
                        )
                        Text(
                            text = "Tik hieronder op annuleren als dit per ongeluk was",
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 13.sp
                        )
                    } else {
                        val title: String
                        val body: String
                        // null is grouped with Sending because, right after the countdown,
                        // isTriggered is already true but the caller may not have supplied a state
                        // yet.
                        when {
                            state == null || state == SosSendState.Sending -> {
                                title = "🚨 SOS WORDT VERSTUURD"
                                body = "Even geduld…"
                            }
                            state is SosSendState.Sent -> {
                                title = "🚨 SOS VERSTUURD"
                                // With withPosition and pushSent both true this reads "Je familie
                                // ziet je melding en je positie. Hun telefoons krijgen een
                                // melding." Without a position its own sentence comes last.
                                body = "Je familie ziet je melding" +
                                    (if (state.withPosition) " en je positie" else "") +
                                    (if (state.pushSent) ". Hun telefoons krijgen een melding."
                                    else " zodra ze FamFinder openen. Bel ze ook zelf als het dringend is.") +
                                    (if (state.withPosition) "" else " Je positie is nog onbekend; die volgt zodra GPS hem heeft.")
                            }
                            else -> {
                                // The Failed message comes first, followed by a space and the
                                // fixed advice sentence, so the message itself needs no trailing
                                // punctuation or space.
                                title = "⚠️ SOS NIET VERSTUURD"
                                body = "${(state as SosSendState.Failed).message} " +
                                    "Bel je familie zelf, of in acuut gevaar 112."
                            }
                        }
                        Text(
                            text = title,
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Black
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = body,
                            color = Color.White.copy(alpha = 0.95f),
                            fontSize = 14.sp,
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .testTag("sos_status_text")
                        )
                        // Retry calls onConfirmSos again while isTriggered stays true. The screen
                        // stays on the status view and changes once the caller passes a new state.
                        if (state is SosSendState.Failed) {
                            Spacer(Modifier.height(12.dp))
                            OutlinedButton(
                                onClick = onConfirmSos,
                                modifier = Modifier.testTag("sos_retry_button")
                            ) {
                                Text("Opnieuw proberen", color = Color.White)
                            }
                        }
                    }
                }

                // Action area. It shows the post-trigger actions once triggered, otherwise only
                // the large cancel button.
                Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth()) {
                    if (isTriggered) {
                        // Direct call to the family head; disabled while no phone number is known
                        if (headName != null) {
                            // The button is hidden when headName is null. When only headPhone is
                            // null it still shows, disabled, with a shorter explanatory label in a
                            // smaller font. The null check in onClick repeats the enabled rule.
                            Button(
                                onClick = {
                                    if (headPhone != null) {
                                        // ACTION_DIAL opens the dialer with the number filled in.
                                        // The user still has to press call, and no call permission
                                        // is needed. The number is put into the tel: URI as given.
                                        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$headPhone")))
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(56.dp)
                                    .testTag("call_head_button"),
                                shape = RoundedCornerShape(16.dp),
                                enabled = headPhone != null,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.White,
                                    disabledContainerColor = Color.White.copy(alpha = 0.5f)
                                )
                            ) {
                                Icon(Icons.Default.Phone, contentDescription = null, tint = Color(0xFFDC2626))
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = if (headPhone != null) "Bel $headName (familiehoofd)" else "Familiehoofd heeft nog geen telefoonnummer",
                                    color = Color(0xFFDC2626),
                                    fontWeight = FontWeight.Black,
                                    fontSize = if (headPhone != null) 16.sp else 13.sp
                                )
                            }
                        }

                        if (state is SosSendState.Sent) {
                            Button(
                                onClick = onImSafe,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(50.dp)
                                    .testTag("safe_cancel_button"),
                                shape = RoundedCornerShape(16.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF16A34A)
                                )
                            ) {
                                Icon(Icons.Default.Done, contentDescription = null, tint = Color.White)
                                Spacer(Modifier.width(8.dp))
                                Text("Ik ben veilig – annuleer", color = Color.White, fontWeight = FontWeight.Bold)
                            }
                        }

                        // Closing after triggering only calls onDismiss. It does not cancel
                        // anything that was sent; cancelling is what onImSafe is for.
                        TextButton(
                            onClick = onDismiss,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("Sluiten", color = Color.White, fontWeight = FontWeight.Bold)
                        }

                        Text(
                            text = "In acuut gevaar: bel 112.",
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 13.sp,
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        )
                    } else {
                        // The only bottom action during the countdown. It calls the same onDismiss
                        // as the close icon.
                        Button(
                            onClick = onDismiss,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(56.dp)
                                .testTag("cancel_countdown_button"),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.White
                            )
                        ) {
                            Text("ANNULEREN", color = Color(0xFFB71C1C), fontWeight = FontWeight.Black)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Form for a new safe zone. Name and city text, a radius slider and one of three icon keys are
 * held in remembered state and passed to onAddSafeZone on confirm. The dialog does not close
 * itself after confirming. Its fields reset only when it leaves composition and is shown again.
 */
@Composable
fun AddSafeZoneDialog(
    onAddSafeZone: (String, String, Float, String) -> Unit,
    onDismiss: () -> Unit
) {
    // Form state lives in remember, so it survives recomposition but not removal of the dialog
    // from composition.
    var name by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var radius by remember { mutableFloatStateOf(250f) }
    var iconType by remember { mutableStateOf("home") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nieuwe Veilige Zone Instellen") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Naam (bijv. Logeren bij Opa)") },
                    modifier = Modifier.fillMaxWidth().testTag("add_zone_name_field"),
                    shape = RoundedCornerShape(12.dp)
                )
                OutlinedTextField(
                    value = city,
                    onValueChange = { city = it },
                    label = { Text("Plaats (bijv. Rotterdam)") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                )
                
                // toInt truncates, so a radius of 250.0 shows as 250 meter.
                Text("Zone straal: ${radius.toInt()} meter", fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                // steps = 8 adds eight stops between 100 and 1000, giving ten positions 100 m
                // apart. The initial 250 lies between stops and is kept until the user moves the
                // slider, so confirming untouched passes 250f.
                Slider(
                    value = radius,
                    onValueChange = { radius = it },
                    valueRange = 100f..1000f,
                    steps = 8
                )

                Text("Icoon:", fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The keys "home", "school" and "sports" are what gets stored in iconType and
                    // passed on. The initial "home" selects the first icon.
                    listOf("home" to Icons.Default.Home, "school" to Icons.Default.School, "sports" to Icons.Default.SportsSoccer).forEach { (key, icon) ->
                        val isSelected = iconType == key
                        // Tapping a circle stores its key in iconType. The selected circle uses
                        // the primary colour and a white icon, the others the surfaceVariant
                        // colours.
                        Surface(
                            modifier = Modifier.size(44.dp).clickable { iconType = key }.testTag("zone_icon_$key"),
                            shape = CircleShape,
                            color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(icon, contentDescription = null, tint = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (name.isNotBlank()) {
                        // A blank name makes the click do nothing, with no feedback. The city goes
                        // through ifBlank before trim, so "  Utrecht " becomes "Utrecht" and "   "
                        // becomes the default city. The radius is passed as the raw Float.
                        onAddSafeZone(name.trim(), city.ifBlank { "Amsterdam" }.trim(), radius, iconType)
                    }
                },
                modifier = Modifier.testTag("confirm_add_zone_button")
            ) {
                Text("Instellen")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Annuleer")
            }
        }
    )
}

/**
 * Fixed notice with a title and body in Dutch. Tapping outside and the single button both call
 * onDismiss.
 */
@Composable
fun CapacityWarningDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Familie-limiet bereikt (5/5)", fontWeight = FontWeight.Black, color = Color.Red) },
        text = {
            Text(
                "Het FamFinder Pro Plan ondersteunt maximaal 5 unieke leden per familie-groep voor de beste zones en GPS-stabiliteit. Verwijder eerst een lid om een nieuw lid toe te voegen.",
                lineHeight = 18.sp
            )
        },
        confirmButton = {
            Button(onClick = onDismiss) {
                Text("Begrepen")
            }
        }
    )
}

/**
 * Alert for an SOS received from a family member. The name shown in the title and body comes from
 * alert.senderName. hasPosition only changes the advice text. "Show on map" is offered and calls
 * onShowOnMap whether or not a position is known.
 */
@Composable
fun IncomingSosDialog(
    alert: FamilySos,
    onShowOnMap: () -> Unit,
    onDismiss: () -> Unit
) {
    // The confirm button calls only onShowOnMap. Any closing of the dialog after that is up to the
    // caller, as with onDismiss.
    AlertDialog(
        modifier = Modifier.testTag("incoming_sos_dialog"),
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.Shield, contentDescription = null, tint = Color.Red) },
        title = {
            Text(
                text = "SOS van ${alert.senderName}",
                color = Color(0xFFDC2626),
                fontWeight = FontWeight.Black
            )
        },
        text = {
            Text(
                text = if (alert.hasPosition) {
                    "${alert.senderName} heeft om hulp gevraagd. Bekijk de positie op de kaart en neem contact op."
                } else {
                    "${alert.senderName} heeft om hulp gevraagd. De positie is nog onbekend: bel ${alert.senderName} of 112."
                }
            )
        },
        confirmButton = {
            Button(
                onClick = onShowOnMap,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626)),
                modifier = Modifier.testTag("incoming_sos_show")
            ) {
                Text("Toon op kaart", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Sluiten")
            }
        }
    )
}
