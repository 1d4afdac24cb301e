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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.ui.MainViewModel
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import com.example.ui.Member
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.NavigationBar
import com.example.ui.screens.AvatarCircle
import com.example.ui.avatarColorFor
import com.example.ui.avatarLabel
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import com.example.data.model.Member
import com.example.data.model.SafeZone
import com.example.data.remote.InviteResponse
import com.example.ui.ChatConversation
import com.example.ui.FamilyChatMessage
import com.example.ui.FamilySos
import com.example.ui.screens.FamilyScreen
import com.example.ui.screens.SafetyScreen
import com.example.photo.PreparedPhoto
import com.example.ui.SosSendState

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

private fun onLocationPermissionsResult(
    model: MainViewModel,
    permissions: Map<String, Boolean>
) {
    // "== true" treats a missing key the same as a denied one, since the map lookup returns null
    // for it.
    val fine = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
    val coarse = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true
    // Either grant is enough. A coarse-only grant still triggers the fetch, and nothing happens
    // when both are denied.
    if (fine || coarse) {
        model.fetchRealDeviceLocation()
    }
}

/**
 * Undoes one level per call: a selected member is cleared first, and the tab is reset to 0 only
 * when nothing is selected. Nothing changes when no member is selected and the tab is already 0.
 */
private fun clearSelectionOrTab(
    model: MainViewModel,
    selectedMember: State<Member?>,
    selectedTab: State<Int>
) {
    if (selectedMember.value != null) {
        model.selectMember(null)
    } else if (selectedTab.value != 0) {
        model.setTab(0)
    }
}

// ─── Top App Bar ──────────────────────────────────────────────────────────────

@Composable
private fun SpotFamAppTopBar(
    pendingRequests: Int,
    sessionViewModel: SessionViewModel,
    model: MainViewModel,
    isLayoutEditor: MutableState<Boolean>,
    active: SessionState.Active,
) {
    // The title row holds the logo, name, badge and dot, and the actions slot holds the session
    // controls.
    CenterAlignedTopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(id = R.drawable.famfinder_logo),
                    contentDescription = "FamFinder-logo",
                    modifier = Modifier.size(34.dp)
                )
                Spacer(Modifier.width(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "FamFinder",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Black
                        )
                        Spacer(Modifier.width(6.dp))
                        // The fixed light-green surface is the background of the badge's rounded
                        // 4dp corners.
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Color(0xFFDCFCE7)
                        ) {
                            PendingRequestsBadge(pendingRequests)
                        }
                    }

                }
                Spacer(Modifier.width(8.dp))
                // clip comes before background, so the fill is drawn inside the circle rather than
                // as an 8dp square.
                Box(
                    Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF16A34A))
                )
            }
        },
        actions = {
            SessionHeaderActions(
                sessionViewModel = sessionViewModel,
                model = model,
                isLayoutEditor = isLayoutEditor,
                active = active
            )
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
    )
}

@Composable
private fun RowScope.TopBarActions(
    sessionViewModel: SessionViewModel,
    mainViewModel: MainViewModel,
    sessionMenuOpen: MutableState<Boolean>,
    active: SessionState.Active,
) {
    // The session error is cleared before the menu opens, so the menu starts without an error left
    // from an earlier attempt.
    IconButton(
        onClick = remember(sessionViewModel) {
            {
                sessionViewModel.clearError()
                sessionMenuOpen.value = true
            }
        },
        modifier = Modifier.testTag("topbar_account_button"),
    ) {
        AvatarCircle(
            avatarColorFor(active.user.id, active.user.avatarColor),
            avatarLabel(active.user.name, active.user.avatarEmoji),
            32,
        )
    }
    IconButton(
        onClick = remember(mainViewModel) {
            { mainViewModel.openSosDialog() }
        },
        modifier = Modifier.testTag("topbar_sos_button"),
    ) {
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = "SOS",
            tint = MaterialTheme.colorScheme.error,
        )
    }
}

// Tab indices: 0 = map, 1 = family, 2 = chat, 3 = safety.
@Composable
private fun BottomNavigationBar(
    mainViewModel: MainViewModel,
    selectedTabState: State<Int>,
    familyCount: Int,
    chatMutedState: State<Boolean>,
    hazardFlashCountState: State<Int>,
) {
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 8.dp,
    ) {
        // The index passed to setTab and the one compared in selected must match the index checked
        // in MapTabLabel; the same pairing holds for the other three tabs.
        NavigationBarItem(
            selected = selectedTabState.value == 0,
            onClick = remember(mainViewModel) { { mainViewModel.setTab(0) } },
            icon = { MapTabIcon() },
            label = { MapTabLabel(tabState = selectedTabState) },
            modifier = Modifier.testTag("nav_tab_map"),
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
        NavigationBarItem(
            selected = selectedTabState.value == 1,
            onClick = remember(mainViewModel) { { mainViewModel.openFamilyTab() } },
            icon = { FamilyTabBadge(count = familyCount) },
            label = { FamilyTabLabel(tabState = selectedTabState) },
            modifier = Modifier.testTag("nav_tab_family"),
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
        NavigationBarItem(
            selected = selectedTabState.value == 2,
            onClick = remember(mainViewModel) { { mainViewModel.openChatTab() } },
            icon = { ChatTabIcon(chatMutedState = chatMutedState) },
            label = { ChatTabLabel(tabState = selectedTabState) },
            modifier = Modifier.testTag("nav_tab_chat"),
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
        NavigationBarItem(
            selected = selectedTabState.value == 3,
            onClick = remember(mainViewModel) { { mainViewModel.openSafetyTab() } },
            icon = {
                SafetyTabIcon(
                    hazardFlashCountState = hazardFlashCountState,
                )
            },
            label = { SafetyTabLabel(tabState = selectedTabState) },
            modifier = Modifier.testTag("nav_tab_safety"),
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
    }
}

@Composable
private fun MapTabIcon() {
    Icon(Icons.Default.Place, contentDescription = "Map")
}

@Composable
private fun SafetyTabIcon(
    hazardFlashCountState: State<Int>,
) {
    // The state is read here rather than in BottomNavigationBar, so a change in the hazard count
    // recomposes only this icon.
    val hazardCount = hazardFlashCountState.value
    BadgedBox(
        badge = {
            if (hazardCount > 0) {
                Badge {
                    Text(hazardCount.toString())
                }
            }
        },
    ) {
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = "Safety",
            tint = if (hazardCount != 0) {
                MaterialTheme.colorScheme.error
            } else {
                LocalContentColor.current
            },
        )
    }
}

@Composable
private fun ChatTabIcon(chatMutedState: State<Boolean>) {
    Icon(Icons.Default.Email, contentDescription = "Chat")
}

@Composable
private fun MapTabLabel(tabState: State<Int>) = BottomTabLabel("Map", tabState.value == 0)

@Composable
private fun ChatTabLabel(tabState: State<Int>) = BottomTabLabel("Chat", tabState.value == 2)

@Composable
private fun SafetyTabLabel(tabState: State<Int>) = BottomTabLabel("Safety", tabState.value == 3)

@Composable
private fun FamilyTabLabel(tabState: State<Int>) =
    BottomTabLabel("Family", tabState.value == 1)

@Composable
private fun RowScope.FamilyTabBadge(count: Int) {
    // At 30 or more the badge shows "MAX" instead of a number; below 30 no badge is drawn at all.
    BadgedBox(
        badge = {
            if (count >= 30) {
                Badge { Text("MAX") }
            }
        },
    ) {
        Icon(Icons.Default.Group, contentDescription = "Family")
    }
}

@Composable
private fun BottomTabLabel(label: String, selected: Boolean) {
    // The selected tab is Bold and the others SemiBold, so the weight changes but the label never
    // goes below SemiBold. maxLines = 1 keeps each label on one line.
    Text(
        text = label,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
        maxLines = 1,
    )
}

@Composable
private fun tabCountLabel(count: Int) {
    // Shows the count against the fixed 30, for example 12 gives "12/30"; 30 is the same figure at
    // which FamilyTabBadge switches to "MAX".
    Text(
        text = "$count/30",
        modifier = Modifier
            .padding(horizontal = 4.dp, vertical = 1.dp),
        color = Color(0xFF16A34A),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}

// Body of the main scaffold: the not-linked banner above the screen of the selected tab
// (0 map, 1 family, 2 chat, 3 safety), with each screen's callbacks wired to the view models.
@Composable
private fun SpotFamAppLambda174(
    tabState: State<Int>,
    bannerState: State<String?>,
    member: Member?,
    model: MainViewModel,
    context: Context,
    support: PhotoSupport,
    active: SessionState.Active,
    sessionModel: SessionViewModel,
    onLogout: () -> Unit,
    onFamilyNameChange: (String) -> Unit,
    safetyFilter: String,
    membersState: State<List<Member>>,
    selectedMemberState: State<Member?>,
    sosState: State<List<FamilySos>>,
    lastLocationState: State<Pair<Member, Long>?>,
    zoomState: State<Int>,
    messageState: State<FamilyChatMessage?>,
    namesState: State<Map<Long, String>>,
    inviteState: State<InviteResponse?>,
    busyState: State<Boolean>,
    errorState: State<String?>,
    conversationsState: State<List<ChatConversation>>,
    conversationIdState: State<Long>,
    chatMessagesState: State<List<FamilyChatMessage>>,
    draftState: State<String?>,
    sendingState: State<Boolean>,
    attachState: State<Boolean>,
    safeZonesState: State<List<SafeZone>>,
    paddingValues: PaddingValues,
) {
    Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // The not-linked banner shows on the Map (0) and Safety (3) tabs.
        val tab = SpotFamAppLambda47(tabState)
        // The banner appears only while the banner state holds a non-null message.
        if (tab == 0 || tab == 3) SpotFamAppLambda51(bannerState)?.let { NotLinkedBanner(it) }

        // The selected screen takes the height the banner leaves.
        Box(Modifier.weight(1f)) {
            // A tab value outside 0 to 3 leaves the box empty.
            when (tab) {
                0 -> {
                    val families = SpotFamAppLambda50(membersState)
                    // The selected member is looked up by id in the current list, so a member
                    // missing from that list gives null. Sharing defaults to on when there is no
                    // current member.
                    MapScreen(
                        familiesList = families,
                        isSharingLocation = member?.isSharingLocation ?: true,
                        selectedMember = families.firstOrNull { it.id == SpotFamAppLambda49(selectedMemberState)?.id },
                        activeSos = SpotFamAppLambda62(sosState),
                        lastLocationLabel = SpotFamAppLambda52(lastLocationState),
                        mapZoom = SpotFamAppLambda53(zoomState),
                        onSelectFamily = { model.selectMember(it.id) },
                        onVoiceGuideClick = { model.requestVoiceGuide() },
                        onSimulateLocationUpdate = { model.simulateLocationUpdate() },
                        onSaveLocation = { model.saveCurrentMapCenter() },
                        onResetCenterMap = { model.resetMapCenter() },
                        onToggleSharingLocation = { model.toggleSharingLocation(it) },
                        onRefreshLocations = { model.refreshLocations() },
                        onSelectMemberAndNavigate = { selectedFamilyMember ->
                            runCatching {
                                // The geo URI centres on 0,0 and puts the coordinates in the
                                // query, so the maps app drops a pin there. For example, latitude
                                // 37.5 and longitude 127.0 give "geo:0,0?q=37.5,127.0".
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("geo:0,0?q=${selectedFamilyMember.latitude},${selectedFamilyMember.longitude}"),
                                ).apply {
                                    // Start the viewer in a new task, because the context passed
                                    // in may not be an Activity, and Android refuses to start an
                                    // activity from a non-Activity context without this flag.
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                // If no installed app handles geo: links, startActivity throws;
                                // runCatching swallows that, so the tap does nothing instead of
                                // crashing.
                                context.startActivity(intent)
                            }
                        },
                        onUpdateMapZoom = { model.updateMapZoom(it.toInt()) },
                        onClearSos = { model.clearFamilySos(it) },
                        messageApiSupport = SpotFamAppLambda66(messageState),
                        photoSupport = support,
                        onDismissMessage = { model.dismissLatestChatMessage() },
                    )
                }
                1 -> {
                    // This tab reads the family and its members from the active session, not from
                    // the map's member list, so the two can differ until the session updates.
                    FamilyScreen(
                        family = active.family,
                        currentUserId = active.user.id,
                        members = active.members,
                        memberNames = SpotFamAppLambda58(namesState),
                        inviteResult = SpotFamAppLambda36(inviteState),
                        busy = SpotFamAppLambda34(busyState),
                        error = SpotFamAppLambda35(errorState),
                        onRemoveMember = sessionModel::removeMember,
                        onLeave = sessionModel::leaveFamily,
                        onInviteFamily = sessionModel::inviteFamily,
                        onHandOffParent = sessionModel::handOffParent,
                        onEditMyLocation = { model.selectMember(it) },
                        onLogout = onLogout,
                        hasPassword = active.user.hasPassword,
                        onRenameFamily = { sessionModel.renameFamily(it, onFamilyNameChange) },
                    )
                }
                2 -> {
                    // The chat title comes from the active session's family name, the same source
                    // the rename callback on the Family tab updates through onFamilyNameChange.
                    ChatScreen(
                        familyName = active.family.name,
                        conversationsList = SpotFamAppLambda56(conversationsState),
                        activeConversationId = SpotFamAppLambda57(conversationIdState),
                        onSelectConversation = { model.selectConversation(it) },
                        chatMessages = SpotFamAppLambda55(chatMessagesState),
                        chatDraft = SpotFamAppLambda59(draftState),
                        chatMessageSending = SpotFamAppLambda60(sendingState),
                        onSendChat = { text, onSent -> model.sendFamilyChatMessage(text, onSent) },
                        photoSupport = support,
                        canAttachPhotos = SpotFamAppLambda65(attachState),
                        onMarkChatRead = { model.markFamilyChatRead() },
                        onSendChatPhoto = { uri, fromCamera -> model.sendFamilyChatPhoto(uri, fromCamera) },
                        onDeleteChat = { model.deleteFamilyChat() },
                    )
                }
                3 -> {
                    // The Safety tab shows the same SOS state as the Map tab, so clearing an SOS
                    // on the map also removes it here.
                    SafetyScreen(
                        safeZones = SpotFamAppLambda54(safeZonesState),
                        activeSos = SpotFamAppLambda62(sosState),
                        onAddSafeZone = { model.addGoogleMapsFamilySafeZone() },
                        onRenameSafeZone = { model.renameSafeZone(it) },
                        onRemoveSafeZone = { model.removeSafeZone() },
                        onSetSafeZoneRadius = { model.setSafeZoneRadius(it) },
                        onSelectSafeZone = { model.recordSafetyEvent(it) },
                        filter = safetyFilter,
                    )
                }
            }
        }

    }
}

// Small callbacks that forward user actions to the view models, the state readers that unwrap
// Compose State values, and the wrappers that call the root and app composables.

private fun onCenterMember(model: MainViewModel, member: Member) {
    model.centerOnMember(member)
}

private fun onClearSelection(model: MainViewModel) {
    // Null means no member is selected.
    model.selectMember(null)
}

private fun onCenterOnMyLocation(model: MainViewModel) {
    model.centerOnMyLocation()
}

private fun onZoomIn(model: MainViewModel) {
    model.zoomIn()
}

private fun onZoomOut(model: MainViewModel) {
    model.zoomOut()
}

private fun onLocationSharingToggled(model: MainViewModel, z: Boolean) {
    model.toggleLocationSharing(z)
}

private fun onOpenSosDialog(model: MainViewModel) {
    model.openSosDialog()
}

private fun onOpenDirections(context: Context, member: Member) {
    // A member at 48.85, 2.35 gives destination=48.85,2.35. startActivity throws
    // ActivityNotFoundException when no app can view the link.
    context.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "https://www.google.com/maps/dir/?api=1&destination=${member.latitude},${member.longitude}"
            )
        )
    )
}

private fun onResolveSos(model: MainViewModel, l: Long) {
    model.resolveSos(l)
}

private fun onShowSosOnMap(model: MainViewModel, it: FamilySos) {
    model.showSosOnMap(it)
}

private fun onClosePhotoPin(model: MainViewModel) {
    model.closePhotoPin()
}

private fun onOpenDirectChat(model: MainViewModel, l: Long) {
    model.openDirectChat(l)
}

// Without a known password the caller first asks the user for one, then deletes with it.
private fun onDeleteAccount(model: SessionViewModel, function: (((String) -> Unit) -> Unit)?, s: String?) {
    // With a known password the account is deleted at once. Otherwise the prompt receives a
    // callback, and the password the user enters goes as the second argument with null in the
    // first. If no prompt is given, nothing happens.
    if (s != null) {
        model.deleteAccount(s)
    } else {
        function?.invoke(
            {
                model.deleteAccount(null, it)
            }
        )
    }
}

private fun onSelectConversation(model: MainViewModel, l: Long) {
    model.selectConversation(l)
}

private fun onSendChat(model: MainViewModel, text: String, onSent: () -> Unit) {
    model.sendChat(text, onSent)
}

private fun onStartCompass(model: MainViewModel) {
    model.startCompass()
}

private fun onPhotoChosen(model: MainViewModel, uri: Uri, z: Boolean) {
    model.photoChosen(uri, z)
}

private fun onPhotoCancelled(model: MainViewModel) {
    model.photoCancelled()
}

private fun onOpenAddZoneDialog(model: MainViewModel) {
    model.openAddZoneDialog()
}

private fun onDeleteSafeZone(model: MainViewModel, it: String) {
    model.deleteSafeZone(it)
}

private fun onOpenSosDialogSecond(model: MainViewModel) {
    model.openSosDialog()
}

private fun onResolveSosSecond(model: MainViewModel, l: Long) {
    model.resolveSos(l)
}

private fun onShowSosOnMapSecond(model: MainViewModel, it: FamilySos) {
    model.showSosOnMap(it)
}

private fun onSendPhoto(model: MainViewModel, caption: String) {
    model.sendPhoto(caption)
}

private fun onDiscardPhotoDraft(model: MainViewModel) {
    model.discardPhotoDraft()
}

private fun onClosePhoto(model: MainViewModel) {
    model.closePhoto()
}

private fun onTriggerSos(model: MainViewModel) {
    model.triggerSos()
}

private fun onResolveOwnSosOrClose(model: MainViewModel, state: State<List<FamilySos>>) {
    // Only the first of the user's own alerts is resolved. With none, the action just closes the
    // dialog, so the same button works in both states.
    val sos = readSosList(state).firstOrNull { sos -> sos.isOwn }
    if (sos != null) model.resolveSos(sos.id) else model.closeSosDialog()
}

private fun onCloseSosDialog(model: MainViewModel) {
    model.closeSosDialog()
}

private fun onShowIncomingSos(model: MainViewModel, sos: FamilySos) {
    model.showSosOnMap(sos)
}

private fun onDismissIncomingSos(model: MainViewModel) {
    model.dismissIncomingSos()
}

private fun onSaveProfile(
    model: SessionViewModel,
    name: String,
    s: String?,
    s1: String?,
    phone: String,
    onSaved: () -> Unit
) {
    model.saveProfile(name, s, s1, phone, onSaved)
}

// Without a known current password the caller first asks the user for one, then changes it.
private fun onChangePassword(
    model: SessionViewModel,
    function: (((String) -> Unit) -> Unit)?,
    s: String?,
    s1: String,
    onChanged: () -> Unit
) {
    // Mirrors onDeleteAccount: a known current password is used directly. Otherwise the prompted
    // one goes as the third argument with null as the current password. A null prompt makes this a
    // no-op.
    if (s != null) {
        // onChanged is passed by name because the third positional parameter is the prompted
        // password, which only the branch below supplies.
        model.changePassword(s, s1, onChanged = onChanged)
    } else {
        function?.invoke(
            {
                model.changePassword(null, s1, it, onChanged)
            }
        )
    }
}

private fun onDismissPasswordDialogAndRun(function: () -> Unit, state: MutableState<Boolean>) {
    // The flag is cleared before the action runs, so the dialog is already marked hidden even if
    // the action fails or opens another one.
    setFlag(state, false)
    function()
}

private fun onDismissDialog(state: MutableState<Boolean>) {
    setFlag(state, false)
}

private fun onAddSafeZone(model: MainViewModel, name: String, address: String, f: Float, iconType: String) {
    model.addNewSafeZone(name, address, f, iconType)
}

private fun onCloseAddZoneDialog(model: MainViewModel) {
    model.closeAddZoneDialog()
}

/**
 * Reading value during composition subscribes the calling composable, so it recomposes whenever
 * this state changes. The same holds for every read helper below.
 */
private fun readSessionState(state: State<SessionState>): SessionState {
    return state.value
}

private fun readBoolean(state: State<Boolean>): Boolean {
    return state.value
}

private fun readString(state: State<String?>): String? {
    return state.value
}

private fun readStringPair(state: State<Pair<String?, String?>>): Pair<String?, String?> {
    return state.value
}

private fun readStringSecond(state: State<String?>): String? {
    return state.value
}

private fun readBooleanFlag(state: State<Boolean>): Boolean {
    return state.value
}

private fun readStringValue(state: State<String?>): String? {
    return state.value
}

private fun readInviteResponse(state: State<InviteResponse?>): InviteResponse? {
    return state.value
}

private fun readInt(state: State<Int>): Int {
    return state.value
}

private fun readMembers(state: State<List<Member?>?>): List<Member?>? {
    return state.value
}

private fun readMember(state: State<Member?>): Member? {
    return state.value
}

private fun readAllMembers(state: State<List<Member?>?>): List<Member?>? {
    return state.value
}

private fun readName(state: State<String?>): String? {
    return state.value
}

private fun readMemberDistance(state: State<Pair<Member?, Long?>>): Pair<Member?, Long?> {
    return state.value
}

private fun readIntSecond(state: State<Int>): Int {
    return state.value
}

private fun readSafeZones(state: State<List<SafeZone?>?>): List<SafeZone?>? {
    return state.value
}

private fun readChatMessages(state: State<List<FamilyChatMessage?>?>): List<FamilyChatMessage?>? {
    return state.value
}

private fun readConversations(state: State<List<ChatConversation?>?>): List<ChatConversation?>? {
    return state.value
}

private fun readLong(state: State<Long>): Long {
    return state.value
}

private fun readNameMap(state: State<Map<Long, String?>?>): Map<Long, String?>? {
    return state.value
}

private fun readText(state: State<String?>): String? {
    return state.value
}

private fun readBooleanSecond(state: State<Boolean>): Boolean {
    return state.value
}

private fun readIntThird(state: State<Int>): Int {
    return state.value
}

/**
 * Gives onResolveOwnSosOrClose the list as it stands at click time, not as it was at composition.
 */
private fun readSosList(state: State<List<FamilySos>>): List<FamilySos> {
    return state.value
}

private fun readStringMap(state: State<Map<String, String?>?>): Map<String, String?>? {
    return state.value
}

private fun readPreparedPhoto(state: State<PreparedPhoto?>): PreparedPhoto? {
    return state.value
}

private fun readBooleanThird(state: State<Boolean>): Boolean {
    return state.value
}

private fun readChatMessage(state: State<FamilyChatMessage?>): FamilyChatMessage? {
    return state.value
}

private fun readChatMessageSecond(state: State<FamilyChatMessage?>): FamilyChatMessage? {
    return state.value
}

private fun readBooleanFourth(state: State<Boolean>): Boolean {
    return state.value
}

private fun readSosSendState(state: State<SosSendState?>): SosSendState? {
    return state.value
}

private fun readSos(state: State<FamilySos?>): FamilySos? {
    return state.value
}

private fun readBooleanFifth(state: State<Boolean>): Boolean {
    return state.value
}

@Composable
private fun showNotLinkedBanner(s: String) {
    NotLinkedBanner(s)
}

@Composable
private fun showSpotFamApp(
    model: SessionViewModel,
    active: SessionState.Active,
    function: (((String) -> Unit) -> Unit),
    function1: () -> Unit,
    model1: MainViewModel
) {
    SpotFamApp(model, active, function, function1, model1)
}

@Composable
private fun showSpotFamRoot(model: SessionViewModel) {
    SpotFamRoot(model)
}
