package com.example

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Alignment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.MainViewModel
import com.example.ui.auth.SessionState
import com.example.ui.auth.SessionViewModel
import com.example.ui.screens.AccountScreen
import com.example.ui.screens.AddSafeZoneDialog
import com.example.ui.screens.ChatScreen
import com.example.ui.screens.IncomingSosDialog
import com.example.ui.screens.MapScreen
import com.example.ui.screens.MembersScreen
import com.example.ui.screens.PhotoPreviewDialog
import com.example.ui.screens.PhotoSupport
import com.example.ui.screens.PhotoViewerDialog
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.SosEmergencyDialog
import kotlinx.coroutines.flow.collectLatest

@Composable
fun SpotFamApp(
    session: SessionViewModel,
    active: SessionState.Active,
    onRequest: (((String) -> Unit) -> Unit)?,
    onLogout: () -> Unit,
    viewModel: MainViewModel = viewModel()
) {
    val context = LocalContext.current
    val busy by session.busy.collectAsState()
    val error by session.error.collectAsState()
    val invite by session.invite.collectAsState()

    // Family stats for the approval badge and the SOS emergency action.
    val isParent = active.family.role == "HEAD_OF_FAMILY" || active.family.role == "PARENT"
    // Only a head of family or parent sees the pending-approval count. For everyone else it is 0,
    // which hides the Family tab badge.
    val pendingCount = if (isParent) active.members.count { it.status == "PENDING_APPROVAL" } else 0
    val activeCount = active.members.count { it.status == "ACTIVE" }
    // The first active head of the family, unless that is the signed-in user.
    val headOfFamily = active.members.firstOrNull { it.role == "HEAD_OF_FAMILY" && it.status == "ACTIVE" }
        ?.takeIf { it.id != active.user.id }
    // A blank phone is treated as no phone, so the map and SOS dialog get null rather than an
    // empty number.
    val headPhone = headOfFamily?.phone?.ifBlank { null }

    // Re-activate the view model only when the user or the family role changes.
    LaunchedEffect(active.user, active.family.role) {
        viewModel.activate(
            active.user.id,
            active.user.name,
            active.family.role,
            active.user.avatarColor,
            active.user.avatarEmoji
        )
    }

    // Feed the family roster into the view model
    LaunchedEffect(active.members) { viewModel.setFamilyMembers(active.members) }

    // ── Runtime location permission.
    val locationPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants -> viewModel.onLocationPermissionsResult(grants) }
    // Request on first appearance if neither coarse nor fine is granted.
    LaunchedEffect(Unit) {
        // Both permissions are requested only when neither is granted. Holding coarse alone does
        // not trigger a request for fine.
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            // The grant map goes to onLocationPermissionsResult, which sees both entries,
            // including a denied one.
            locationPermLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    val tab by viewModel.currentTab.collectAsState()
    val members by viewModel.members.collectAsState()
    val selected by viewModel.selectedMember.collectAsState()
    val mapMembers by viewModel.mapMembers.collectAsState()
    val liveNotice by viewModel.liveNotice.collectAsState()
    val centerRequest by viewModel.centerRequest.collectAsState()
    val zoomRequest by viewModel.zoomSteps.collectAsState()
    val zones by viewModel.safeZones.collectAsState()
    val chatMessages by viewModel.chatMessages.collectAsState()
    val conversations by viewModel.conversations.collectAsState()
    val activeConversation by viewModel.conversation.collectAsState()
    val memberLastSeen by viewModel.memberLastSeen.collectAsState()
    val chatNotice by viewModel.chatNotice.collectAsState()
    val chatSending by viewModel.chatSending.collectAsState()
    val unreadChatCount by viewModel.unreadChatCount.collectAsState()
    val sosAlerts by viewModel.sosAlerts.collectAsState()
    val places by viewModel.places.collectAsState()
    val photoDraft by viewModel.photoDraft.collectAsState()
    val photoBusy by viewModel.photoBusy.collectAsState()
    val pendingPlacePhoto by viewModel.photoPin.collectAsState()
    val viewerPhoto by viewModel.viewerPhoto.collectAsState()
    // Rebuilt on every recomposition from the current places. The chat, family screen and photo
    // viewer all share this instance.
    val photoSupport = PhotoSupport(
        loadPhoto = viewModel::loadPhoto,
        places = places,
        placeName = viewModel::requestPlace,
        openPhoto = viewModel::openPhoto,
        showOnMap = viewModel::showPhotoOnMap
    )
    val showSosDialog by viewModel.showSosDialog.collectAsState()
    val sosSendState by viewModel.sosSendState.collectAsState()
    val incomingSos by viewModel.incomingSos.collectAsState()
    val showAddZoneDialog by viewModel.showAddZoneDialog.collectAsState()
    // Held with remember, so the overlay closes if the activity is recreated.
    var showAccount by remember { mutableStateOf(false) }   // account overlay (not a bottom tab)

    // eigen lid in de lijst van de familie
    val selfMember = members.firstOrNull { it.id == "user_self" }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Sessieverlies zolang het scherm zichtbaar is: laat de foutmelding één rendercyclus staan, dan uitloggen.
    LaunchedEffect(lifecycleOwner) {
        // Collection runs only while the lifecycle is at least STARTED. It is cancelled when the
        // screen goes to the background and restarts on return, so a lost session is acted on only
        // while visible.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            session.sessionLost.collectLatest { lost ->
                if (lost) {
                    // The short pause lets the session error render for one frame before the
                    // logout runs. Because collectLatest cancels the previous block when a new
                    // value arrives, a newer value within those 50 ms cancels the pending
                    // handleSessionLost.
                    kotlinx.coroutines.delay(50)
                    viewModel.handleSessionLost()
                }
            }
        }
    }

    // Werk van de view model dat alleen loopt terwijl het scherm zichtbaar is.
    LaunchedEffect(lifecycleOwner) {
        // runWhileVisible is cancelled each time the lifecycle drops below STARTED and called
        // again on every return to STARTED. It must tolerate being restarted.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.runWhileVisible()
        }
    }

    // Android-terug sluit eerst een geselecteerd lid, anders terug naar de Kaarttab.
    BackHandler(enabled = tab != 0 || selected != null) {
        // A selected member is cleared first, so from another tab two presses may be needed to
        // reach the map.
        if (selected != null) viewModel.selectMember(null) else viewModel.selectTab(0)
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            // Gezinnaam + live-stats + account
            Surface(
                color = ContoStoneColor,
                shadowElevation = 0.dp,
                modifier = Modifier.fillMaxWidth()
            ) {
                Row(
                    modifier = Modifier
                        .windowInsetsPadding(WindowInsets.statusBars)
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "SpotFam",
                            style = MaterialTheme.typography.titleLarge,
                            color = ContoInkColor
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // Only ACTIVE members are counted here. For example, with 4 members of
                        // whom 1 is PENDING_APPROVAL, this shows 3.
                        Text(
                            "${active.family.name}  ·  $activeCount",
                            style = MaterialTheme.typography.bodySmall,
                            color = ContoStoneMuted
                        )
                    }
                    ContoBadgedAction(
                        icon = Icons.Filled.Person,
                        contentDescription = "Account",
                        badge = null,
                        onClick = { showAccount = true }
                    )
                    // Mirrors the Family tab: it switches to tab 2 and clears any selected member.
                    ContoBadgedAction(
                        icon = Icons.Filled.Group,
                        contentDescription = "Familie",
                        badge = null,
                        onClick = { viewModel.selectTab(2); viewModel.selectMember(null) }
                    )
                }
            }
        },
        bottomBar = {
            // Conto's brand tab bar: een warme steenband waar de actieve tab een
            // terracotta "licht" krijgt. Kaart/Chat/Familie/Instellingen.
            Surface(
                color = ContoStoneColor,
                shadowElevation = 0.dp,
                tonalElevation = 0.dp,
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.navigationBars)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    NavigationBarItem(
                        icon = {
                            BadgedBox(badge = { if (sosAlerts.isNotEmpty()) Badge() }) {
                                Icon(Icons.Filled.Map, contentDescription = null, modifier = Modifier.size(24.dp))
                            }
                        },
                        label = { Text("Kaart", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        selected = tab == 0,
                        onClick = {
                            viewModel.selectTab(0); viewModel.selectMember(null)
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = ContoOnTerraColor,
                            selectedTextColor = ContoTerraColor,
                            indicatorColor = ContoTerraColor.copy(alpha = 0.14f),
                            unselectedIconColor = ContoStoneMuted,
                            unselectedTextColor = ContoStoneMuted
                        )
                    )
                    NavigationBarItem(
                        icon = {
                            BadgedBox(badge = { if (unreadChatCount > 0) Badge { Text("$unreadChatCount") } }) {
                                Icon(Icons.Filled.Chat, contentDescription = null, modifier = Modifier.size(24.dp))
                            }
                        },
                        label = { Text("Chat", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        selected = tab == 1,
                        onClick = {
                            viewModel.selectTab(1); viewModel.openChat()
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = ContoOnTerraColor,
                            selectedTextColor = ContoTerraColor,
                            indicatorColor = ContoTerraColor.copy(alpha = 0.14f),
                            unselectedIconColor = ContoStoneMuted,
                            unselectedTextColor = ContoStoneMuted
                        )
                    )
                    NavigationBarItem(
                        icon = {
                            BadgedBox(badge = { if (pendingCount > 0) Badge { Text("$pendingCount") } }) {
                                Icon(Icons.Filled.Group, contentDescription = null, modifier = Modifier.size(24.dp))
                            }
                        },
                        label = { Text("Familie", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        selected = tab == 2,
                        onClick = { viewModel.selectTab(2); viewModel.selectMember(null) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = ContoOnTerraColor,
                            selectedTextColor = ContoTerraColor,
                            indicatorColor = ContoTerraColor.copy(alpha = 0.14f),
                            unselectedIconColor = ContoStoneMuted,
                            unselectedTextColor = ContoStoneMuted
                        )
                    )
                    NavigationBarItem(
                        icon = { Icon(Icons.Filled.Settings, contentDescription = null, modifier = Modifier.size(24.dp)) },
                        label = { Text("Instellingen", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        selected = tab == 3,
                        onClick = { viewModel.selectTab(3); viewModel.selectMember(null) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = ContoOnTerraColor,
                            selectedTextColor = ContoTerraColor,
                            indicatorColor = ContoTerraColor.copy(alpha = 0.14f),
                            unselectedIconColor = ContoStoneMuted,
                            unselectedTextColor = ContoStoneMuted
                        )
                    )
                }
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // Tab indices are 0 map, 1 chat, 2 family and 3 settings. Any other value falls
            // through to the map.
            when (tab) {
                1 -> ChatScreen(
                    conversations = conversations,
                    selected = activeConversation,
                    messages = chatMessages,
                    selfUserId = "user_self",
                    draft = "",
                    notice = chatNotice,
                    busy = chatSending,
                    attaching = photoBusy,
                    onDraft = { _, _ -> },
                    onSelect = viewModel::selectConversation,
                    onSend = { _, _, _ -> },
                    onAttachPhoto = { viewModel.prepareChatPhoto(context, it) },
                    onShareLive = viewModel::shareLiveLocation,
                    onStopLive = viewModel::stopLiveLocation,
                    selfLiveActive = selfMember?.availability == "LIVE_LOCATION",
                    lastSeen = memberLastSeen,
                    onInspectZones = viewModel::inspectZonesToday,
                    photo = photoSupport,
                    onBack = { viewModel.selectTab(0) }
                )
                2 -> MembersScreen(
                    mapMembers = mapMembers,
                    selectedMember = selected,
                    isHeadOfFamily = isParent,

                    familyStats = "${active.members.count()} family members",
                    sosAlerts = sosAlerts,
                    familyCode = active.family.code,
                    invite = invite,
                    busy = busy,
                    error = error,
                    photo = photoSupport,
                    onOpenChat = { viewModel.selectTab(1); viewModel.openChat() },
                    onSelectMember = viewModel::selectMember,
                    onCheckIn = viewModel::sendCheckIn,
                    onShareMyLiveLocation = viewModel::shareLiveLocation,
                    onStopMyLiveLocation = viewModel::stopLiveLocation,
                    myLiveActive = selfMember?.availability == "LIVE_LOCATION",
                    notice = liveNotice,
                    onRequest = onRequest,
                    onApprove = { viewModel.approveMember(it) {} },
                    onReject = { viewModel.rejectMember(it) {} }
                )
                3 -> SettingsScreen(
                    isHeadOfFamily = isParent,
                    trackingEnabled = viewModel.isTrackingEnabled,
                    ghostMode = viewModel.ghostMode,
                    onTrackingChanged = viewModel::setTrackingEnabled,
                    onGhostModeChanged = viewModel::setGhostMode,
                    onLogout = onLogout
                )
                else -> MapScreen(
                    members = mapMembers,
                    selected = selected,
                    safeZones = zones,
                    onSelect = viewModel::selectMember,
                    notice = liveNotice,
                    chatPreview = chatMessages.lastOrNull()?.let { "${it.authorName}: ${it.text}" },
                    centerRequest = centerRequest,
                    zoomRequest = zoomRequest,
                    zoneFor = viewModel::zoneLabel,
                    statusNote = viewModel::statusNote,
                    pendingPin = pendingPlacePhoto,
                    showTap = viewModel::showPhotoOnMap,
                    headOfFamilyPhone = headPhone,
                    onShowSos = viewModel::openSosDialog
                )
            }
        }
    }

    // ── Voorbeeld van een klaargezette foto vóór het versturen.
    val previewPrepared = photoDraft
    // Copying the delegated state into a local val allows the smart cast to non-null. The dialog
    // also gets the same value that was checked.
    if (previewPrepared != null) {
        // Conversation id 0 never matches here, so it gets the family caption. For example, with
        // id 0 the caption is "Foto aan je familie", and with a named conversation of id 5 it is
        // "Foto aan" plus that name.
        val chatName = conversations.firstOrNull { it.id == activeConversation && it.id != 0L }?.name
        PhotoPreviewDialog(
            prepared = previewPrepared,
            caption = if (chatName != null) "Foto aan $chatName" else "Foto aan je familie",
            places = places,
            onSend = { caption -> viewModel.sendDraftedPhoto(caption) },
            onDiscard = { viewModel.discardDraftedPhoto() }
        )
    }

    // The viewer stays open for as long as viewerPhoto is non-null. Only closePhotoViewer clears
    // it.
    viewerPhoto?.let { a ->
        PhotoViewerDialog(
            attachment = a,
            support = photoSupport,
            onClose = { viewModel.closePhotoViewer() }
        )
    }

    // ── SOS EMERGENCY DIALOG ───────────────────────────────────────────────────
    if (showSosDialog) {
        SosEmergencyDialog(
            sendState = sosSendState,
            onDismiss = { viewModel.dismissSosDialog() },
            onConfirm = { viewModel.sendSos(sosAlerts) },
            onSilent = { viewModel.sendSilentSos() },
            headOfFamilyName = headOfFamily?.name,
            headOfFamilyPhone = headPhone
        )
    }

    // ── SOS ALARM ─────────────────────────────────────────────────────────────
    val current = incomingSos
    // Your own SOS dialog takes precedence. An incoming alarm that arrives while it is open stays
    // in incomingSos and appears once that dialog closes.
    if (current != null && !showSosDialog) {
        IncomingSosDialog(
            sos = current,
            onMarkSeen = { viewModel.markSosSeen(current) },
            onDismiss = { viewModel.dismissIncomingSos() }
        )
    }

    // ── ACCOUNT ────────────────────────────────────────────────────────────────
    if (showAccount) {
        AccountScreen(
            user = active.user,
            busy = busy,
            error = error,
            onUpdateProfile = { name, emoji, color, phone, onDone ->
                session.updateProfile(name, emoji, color, phone, onDone)
            },
            onChangeEmail = { email, password, onDone ->
                session.changeEmail(email, password, onDone)
            },
            onSignOut = { showAccount = false; onLogout() },
            onDismiss = { showAccount = false }
        )
    }

    // ── NEW SAFE ZONE DIALOG ───────────────────────────────────────────────────
    if (showAddZoneDialog) {
        AddSafeZoneDialog(
            onCreate = { name, location, radius, type -> viewModel.createSafeZone(name, location, radius, type) },
            onDismiss = { viewModel.closeAddZoneDialog() }
        )
    }
}
