/*
 * Hosts the app's Compose UI: the activity shows a root composable that collects the session view
 * model's flows and picks the offline, login, family setup, pending or main family screen from the
 * session state. Once a session is active, SpotFamApp passes user, role and roster into a second
 * view model, asks for location permission, and runs refresh and session-loss watchers only while
 * the screen is started. It then draws a top bar, a four-tab bottom bar and overlay dialogs for
 * photos, SOS, the account and new safe zones. Google sign-in is passed down as a function that
 * takes a token callback, so login, account deletion and password change can each ask for a fresh
 * ID token. User actions reach either view model through small private forwarding functions.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import com.example.ui.screens.PhotoPreviewDialog
import com.example.ui.screens.PhotoSupport
import com.example.ui.screens.PhotoViewerDialog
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
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.IconButton
import androidx.compose.ui.graphics.vector.ImageVector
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
import com.example.data.remote.ROLE_HEAD
import com.example.data.remote.ROLE_PARENT
import com.example.data.remote.STATUS_ACTIVE
import com.example.data.remote.STATUS_PENDING
import com.example.data.repository.SELF_ID
import com.example.ui.ChatConversation
import com.example.ui.FamilyChatMessage
import com.example.ui.FamilySos
import com.example.ui.screens.FamilyScreen
import com.example.ui.screens.SafetyScreen
import com.example.photo.PreparedPhoto
import com.example.ui.SosSendState

/** The app's start: SpotFamRoot in a plain Material 3 theme. */
class MainActivity : ComponentActivity() {
    /**
     * Runs once per activity instance, including after a configuration change, so the composition
     * is rebuilt from scratch while view models obtained through viewModel() are kept.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because SpotFamRoot is called without arguments, its SessionViewModel comes from
        // viewModel(), scoped to this activity's ViewModelStore. The same instance is then shared
        // with the default MainViewModel lookup in SpotFamApp.
        setContent { MaterialTheme { SpotFamRoot() } }
    }
}

// Root composable: picks the auth or family screen that matches the session state.
@Composable
fun SpotFamRoot(model: SessionViewModel = viewModel()) {
    // Each collectAsState subscribes for as long as SpotFamRoot stays in composition, and a new
    // value from any of these five flows recomposes the root. state alone picks the branch in the
    // when below.
    val state by model.state.collectAsState()
    val busy by model.busy.collectAsState()
    val error by model.error.collectAsState()
    // The value is destructured as a pair of email and password in the effect below. The phone
    // stores it only while it is non-null.
    val passwordToSave by model.passwordToSave.collectAsState()
    // When non-null, this value is handed to loginWithGoogle as its token if the user accepts the
    // dialog drawn at the end of this composable.
    val googlePrivacy by model.googlePrivacy.collectAsState()
    val context = LocalContext.current
    // Keyed on the Context, so a new PhoneCredentials is built only when LocalContext yields a
    // different instance, not on every recomposition.
    val credentials = remember(context) { PhoneCredentials(context) }
    // Coroutines launched here, such as the Google token exchange and the credential-provider
    // logout, are cancelled when SpotFamRoot leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The same id is also passed to savedLogin below, even when Google sign-in is not offered.
    val webClientId = BuildConfig.GOOGLE_WEB_CLIENT_ID
    // Google sign-in is only offered when a web client id is configured.
    val signInWithGoogle = webClientId.takeIf { it.isNotEmpty() }?.let { clientId ->
        googleTokenAction(coroutineScope, credentials, clientId, model)
    }
    // A new lambda is built on each recomposition. FamilySetupScreen, PendingScreen and SpotFamApp
    // all receive this one, so every sign-out ends both the backend session and the phone's
    // credential providers.
    val onLogout = logoutAction(coroutineScope, model, credentials)

    // Used as the effect key below, so the effect restarts only when this flips, not on every
    // recomposition while logged out.
    val signedOut = state is SessionState.LoggedOut
    // Offers the login stored on the phone once after landing on the login screen.
    LaunchedEffect(signedOut) {
        // The effect returns early unless the session is logged out and the model answers true
        // from takeSavedLoginOffer. If the state stops being LoggedOut while savedLogin is still
        // running, the key changes and the effect is cancelled.
        if (!signedOut || !model.takeSavedLoginOffer()) return@LaunchedEffect
        // A stored password signs in with false as the third argument. A stored Google credential
        // signs in with its ID token. With nothing stored, the login screen simply stays.
        when (val saved = credentials.savedLogin(webClientId)) {
            is SavedLogin.Password -> model.login(saved.email, saved.password, false)
            is SavedLogin.Google -> model.loginWithGoogle(saved.idToken)
            // Nothing saved: the login screen stays as it is and waits for input.
            null -> Unit
        }
    }
    // Keyed on the pair itself, so each new non-null pair is saved once. passwordSaved runs only
    // after savePassword has returned.
    LaunchedEffect(passwordToSave) {
        passwordToSave?.let { (email, password) ->
            credentials.savePassword(email, password)
            model.passwordSaved()
        }
    }
    // state is a delegated property, so it is copied into current to let the branches smart-cast
    // and read user, family and members.
    when (val current = state) {
        // Shown while the session state is still being determined. It takes no input.
        SessionState.Loading -> LoadingScreen()
        // The retry callback calls retryFromOffline on the model, which decides the next session
        // state.
        SessionState.Offline -> OfflineScreen(onRetry = retryAction(model))
        // Arguments are positional: busy flag, error, password login, register, the optional
        // Google action and clearError. The Google action is null when no web client id is
        // configured.
        SessionState.LoggedOut -> LoginScreen(
            busy, error,
            loginAction(model),
            model::register,
            signInWithGoogle?.let { googleLoginAction(it, model) },
            model::clearError,
        )
        is SessionState.NoFamily -> FamilySetupScreen(
            current.user.name, busy, error, model::createFamily, model::joinFamily, onLogout
        )
        is SessionState.Pending -> PendingScreen(
            current.family, busy, error, model::refresh, removeMemberAction(model, current), onLogout
        )
        is SessionState.Active -> SpotFamApp(model, current, signInWithGoogle, onLogout)
    }
    // googlePrivacy is also a delegated property, so it is copied here for the null check. The
    // dialog is drawn after the when, on top of whichever screen is active. Accepting signs in
    // with this value and true, and dismissing calls cancelGooglePrivacy.
    val offeredEmail = googlePrivacy
    if (offeredEmail != null) {
        GooglePrivacyDialog(onAccept = googleLinkAction(model, offeredEmail),
            onDismiss = model::cancelGooglePrivacy)
    }
}

/**
 * Intervals in milliseconds: 30_000 is 30 seconds and 10_000 is 10 seconds. They are internal, so
 * other files of the module can read them.
 */
internal const val FAMILY_REFRESH_MILLIS = 30_000L
internal const val SOS_CHAT_REFRESH_MILLIS = 10_000L

/**
 * Gets a Google ID token through [credentials] and hands it to [onToken].
 */
private suspend fun exchangeGoogleToken(
    credentials: PhoneCredentials,
    googleClientId: String,
    onToken: (String) -> Unit,
    model: SessionViewModel,
) {
    // onToken runs only when a token came back; a failed sign-in shows as the session's error.
    googleTokenRequest(credentials, googleClientId, onToken, model)
}

/**
 * Signs out at the phone's credential providers; the model's logout ends the backend session.
 */
private suspend fun logoutRoutine(credentials: PhoneCredentials) {
    // Must run inside a coroutine. logoutAction launches it in the root's scope and calls the
    // model's logout without waiting for it.
    logoutRequest(credentials)
}

/** Each call starts the Google token exchange and passes the token to the given callback. */
private fun googleTokenAction(
    scope: CoroutineScope,
    credentials: PhoneCredentials,
    googleClientId: String,
    model: SessionViewModel,
): ((String) -> Unit) -> Unit = { onToken ->
    scope.launch { exchangeGoogleToken(credentials, googleClientId, onToken, model) }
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

/**
 * Wraps the model call in a plain lambda so OfflineScreen gets a () -> Unit callback.
 */
private fun retryAction(model: SessionViewModel): () -> Unit = {
    model.retryFromOffline()
}

/**
 * Calls login with two arguments, so the model's default applies to any further parameter. The
 * saved-login path above passes false explicitly instead.
 */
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
 * Withdraws the pending request of the user in the state captured when the action was created.
 */
private fun removeMemberAction(model: SessionViewModel, state: SessionState.Pending): () -> Unit = {
    model.removeMember(state.user.id)
}

/**
 * The token is captured when the action is built, during the root's recomposition. Accepting the
 * dialog then signs in with that token and true as the second argument, unlike the plain Google
 * login, which passes only the token.
 */
private fun googleLinkAction(model: SessionViewModel, token: String): () -> Unit = {
    model.loginWithGoogle(token, true)
}

/**
 * A full-width strip with fixed background and text colours. The test tag lets UI tests find it.
 */
@Composable
private fun NotLinkedBanner(message: String) {
    // fillMaxWidth stretches the strip across its parent, whatever the length of the message.
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("not_linked_banner"),
        color = Color(0xFFFEF3C7),
    ) {
        // Small semibold text with 16 dp side and 8 dp vertical padding inside the strip.
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color(0xFF92400E),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Main screen for an active session. requestGoogleToken is null when Google sign-in is not
 * configured, and then the Google branches of account deletion and password change do nothing.
 * viewModel defaults to the MainViewModel of the current ViewModelStoreOwner.
 */
@Composable
fun SpotFamApp(
    session: SessionViewModel,
    active: SessionState.Active,
    requestGoogleToken: (((String) -> Unit) -> Unit)?,
    onLogout: () -> Unit,
    viewModel: MainViewModel = viewModel()
) {
    // Needed for the permission checks and for starting the directions intent.
    val context = LocalContext.current
    val busy by session.busy.collectAsState()
    val error by session.error.collectAsState()
    // Session-level values shared with FamilyScreen and AccountScreen. They come from
    // SessionViewModel, not from MainViewModel.
    val invite by session.invite.collectAsState()

    // Family stats for the approval badge and the SOS emergency action.
    val isParent = active.family.role == ROLE_HEAD || active.family.role == ROLE_PARENT
    // Only a head or a parent gets a count. For example, a parent whose roster has one active and
    // two pending members gets 2, shown on the Family tab's badge. Any other role gets 0, so no
    // badge appears.
    val pendingCount = if (isParent) active.members.count { it.status == STATUS_PENDING } else 0
    // Shown after the family name in the top bar subtitle.
    val activeCount = active.members.count { it.status == STATUS_ACTIVE }
    // The first active head of the family, unless that is the signed-in user.
    val headOfFamily = active.members.firstOrNull { it.role == ROLE_HEAD && it.status == STATUS_ACTIVE }
        ?.takeIf { it.id != active.user.id }
    // An empty or whitespace-only phone becomes null, so the SOS dialog receives either a usable
    // number or nothing. headPhone is also null when there is no other active head.
    val headPhone = headOfFamily?.phone?.ifBlank { null }

    // Re-activate the view model only when the user or the family role changes.
    LaunchedEffect(active.user, active.family.role) {
        // The effect keys are compared with equals, so an equal user and role after recomposition
        // do not call activate again. Avatar changes reach it only through a changed user value.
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
    ) { grants -> onLocationPermissionsResult(viewModel, grants) }
    // Request on first appearance if neither coarse nor fine is granted.
    LaunchedEffect(Unit) {
        // Checked once each time SpotFamApp enters composition, because the effect is keyed on
        // Unit.
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Asks only when neither permission is held. If either is already granted, no dialog
        // appears, and fetchRealDeviceLocation is not called from here.
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together. The grants map goes to
            // onLocationPermissionsResult.
            locationPermLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    // Integer index of the visible tab. It decides the content branch, the selected bottom item
    // and whether back is intercepted.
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
    // The State object is kept as well as its value, because onResolveOwnSosOrClose reads it when
    // the button is pressed. That way it sees the current list rather than the one captured at the
    // last recomposition.
    val sosAlertsState = viewModel.sosAlerts.collectAsState()
    val sosAlerts by sosAlertsState
    val places by viewModel.places.collectAsState()
    val photoDraft by viewModel.photoDraft.collectAsState()
    val photoBusy by viewModel.photoBusy.collectAsState()
    val pendingPlacePhoto by viewModel.photoPin.collectAsState()
    val viewerPhoto by viewModel.viewerPhoto.collectAsState()
    // Rebuilt on every recomposition with the current places. The same instance is shared by the
    // chat screen, the map and the photo viewer.
    val photoSupport = PhotoSupport(
        load = viewModel::loadPhoto,
        places = places,
        requestPlace = viewModel::requestPlace,
        onOpen = viewModel::openPhoto,
        onShowOnMap = viewModel::showPhotoOnMap
    )
    // These flags and values drive the dialogs drawn after the Scaffold, so each dialog appears on
    // top of the tab content.
    val showSosDialog by viewModel.showSosDialog.collectAsState()
    val sosSendState by viewModel.sosSendState.collectAsState()
    val incomingSos by viewModel.incomingSos.collectAsState()
    val showAddZoneDialog by viewModel.showAddZoneDialog.collectAsState()
    // Plain remember, so the overlay closes again whenever this composable is recreated, for
    // example after an activity recreation.
    var showAccount by remember { mutableStateOf(false) }   // account overlay (not a bottom tab)

    // eigen lid in de lijst van de familie
    val selfMember = members.firstOrNull { it.id == SELF_ID }
    // Both effects below are keyed on this owner and restart only if a different owner is
    // provided.
    val lifecycleOwner = LocalLifecycleOwner.current

    // Sessieverlies zolang het scherm zichtbaar is: laat de foutmelding één rendercyclus staan, dan uitloggen.
    LaunchedEffect(lifecycleOwner) {
        // repeatOnLifecycle suspends until the owner is destroyed. It cancels the block whenever
        // the lifecycle drops below STARTED and runs it again on the next start.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            session.sessionLost.collectLatest { lost ->
                if (lost) {
                    // The short pause lets the session error render for one frame before the
                    // logout runs. Because collectLatest cancels the previous block when a new
                    // value arrives, a newer value within those 50 ms cancels the pending
                    // logout.
                    delay(50)
                    // Calls the session's logout directly, not onLogout, so the
                    // credential-provider logoutRoutine is not started on this path.
                    session.logout()
                }
            }
        }
    }

    // Werk van de view model dat alleen loopt terwijl het scherm zichtbaar is.
    LaunchedEffect(lifecycleOwner) {
        // The refresh loops are cancelled each time the lifecycle drops below STARTED and started
        // again on every return to STARTED: session and positions every 30 s, SOS and chat every 10 s.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // launch runs the session loop beside the SOS and chat loop. Both are children of the
            // repeatOnLifecycle block, so both stop together when the screen leaves STARTED.
            launch { sessionRefreshLoop(session, viewModel) }
            sosChatSyncLoop(viewModel)
        }
    }

    // Android-terug sluit eerst een geselecteerd lid, anders terug naar de Kaarttab.
    BackHandler(enabled = tab != 0 || selected != null) {
        // A selected member is cleared first. Only with nothing selected does back switch to the
        // map tab. On the map with nothing selected the handler is disabled, and the press falls
        // through to the system.
        if (selected != null) viewModel.selectMember(null) else viewModel.setTab(0)
    }

    // The padding passed to the content accounts for both bars, so the tab content sits between
    // them.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            // Gezinnaam + live-stats + account
            Surface(
                color = ContoStoneColor,
                shadowElevation = 0.dp,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The status bar inset is applied inside the coloured surface, so the stone colour
                // runs under the status bar while the text stays below it.
                Row(
                    modifier = Modifier
                        .windowInsetsPadding(WindowInsets.statusBars)
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the title column take the free width and pushes the two
                    // action buttons to the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "SpotFam",
                            style = MaterialTheme.typography.titleLarge,
                            color = ContoInkColor
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // Example: a family named Home with four active members reads "Home  ·
                        // 4".
                        Text(
                            "${active.family.name}  ·  $activeCount",
                            style = MaterialTheme.typography.bodySmall,
                            color = ContoStoneMuted
                        )
                    }
                    // badge is null, so no count ever shows. Tapping sets showAccount, which draws
                    // AccountScreen over everything at the end of this composable.
                    ContoBadgedAction(
                        icon = Icons.Filled.Person,
                        contentDescription = "Account",
                        badge = null,
                        onClick = { showAccount = true }
                    )
                    // Mirrors the Family tab: it switches to tab 1 and clears any selected member.
                    ContoBadgedAction(
                        icon = Icons.Filled.Group,
                        contentDescription = "Familie",
                        badge = null,
                        onClick = { viewModel.setTab(1); viewModel.selectMember(null) }
                    )
                }
            }
        },
        bottomBar = {
            // Conto's brand tab bar: een warme steenband waar de actieve tab een
            // terracotta "licht" krijgt. Kaart/Familie/Chat/Veiligheid.
            Surface(
                color = ContoStoneColor,
                shadowElevation = 0.dp,
                tonalElevation = 0.dp,
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.navigationBars)
            ) {
                // Each NavigationBarItem needs a RowScope, which this Row provides. SpaceEvenly
                // spreads the four items across the bar.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // The map tab shows a dot without a number whenever at least one SOS alert is
                    // in the list.
                    NavigationBarItem(
                        icon = {
                            BadgedBox(badge = { if (sosAlerts.isNotEmpty()) Badge() }) {
                                Icon(Icons.Filled.Map, contentDescription = null, modifier = Modifier.size(24.dp))
                            }
                        },
                        label = { Text("Kaart", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        modifier = Modifier.testTag("nav_tab_map"),
                        selected = tab == 0,
                        onClick = {
                            viewModel.setTab(0); viewModel.selectMember(null)
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = ContoOnTerraColor,
                            selectedTextColor = ContoTerraColor,
                            indicatorColor = ContoTerraColor.copy(alpha = 0.14f),
                            unselectedIconColor = ContoStoneMuted,
                            unselectedTextColor = ContoStoneMuted
                        )
                    )
                    // Shows the pendingCount computed above, which stays 0 for roles other than
                    // head and parent.
                    NavigationBarItem(
                        icon = {
                            BadgedBox(badge = { if (pendingCount > 0) Badge { Text("$pendingCount") } }) {
                                Icon(Icons.Filled.Group, contentDescription = null, modifier = Modifier.size(24.dp))
                            }
                        },
                        label = { Text("Familie", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        modifier = Modifier.testTag("nav_tab_family"),
                        selected = tab == 1,
                        onClick = { viewModel.setTab(1); viewModel.selectMember(null) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = ContoOnTerraColor,
                            selectedTextColor = ContoTerraColor,
                            indicatorColor = ContoTerraColor.copy(alpha = 0.14f),
                            unselectedIconColor = ContoStoneMuted,
                            unselectedTextColor = ContoStoneMuted
                        )
                    )
                    // The badge shows the unread count only when it is above 0.
                    NavigationBarItem(
                        icon = {
                            BadgedBox(badge = { if (unreadChatCount > 0) Badge { Text("$unreadChatCount") } }) {
                                Icon(Icons.Filled.Chat, contentDescription = null, modifier = Modifier.size(24.dp))
                            }
                        },
                        label = { Text("Chat", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        modifier = Modifier.testTag("nav_tab_chat"),
                        selected = tab == 2,
                        onClick = {
                            viewModel.setTab(MainViewModel.CHAT_TAB); viewModel.selectMember(null)
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = ContoOnTerraColor,
                            selectedTextColor = ContoTerraColor,
                            indicatorColor = ContoTerraColor.copy(alpha = 0.14f),
                            unselectedIconColor = ContoStoneMuted,
                            unselectedTextColor = ContoStoneMuted
                        )
                    )
                    // The safety tab has no badge. Every tab click also clears the selected
                    // member.
                    NavigationBarItem(
                        icon = { Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(24.dp)) },
                        label = { Text("Veiligheid", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        modifier = Modifier.testTag("nav_tab_safety"),
                        selected = tab == 3,
                        onClick = { viewModel.setTab(3); viewModel.selectMember(null) },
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
            // Tab indices are 0 map, 1 family, 2 chat and 3 safety. Any other value falls
            // through to the map.
            when (tab) {
                // The chat branch uses the shared photoSupport for attachments. Sending passes an
                // onSent callback that the view model receives together with the text.
                MainViewModel.CHAT_TAB -> ChatScreen(
                    conversations = conversations,
                    selected = activeConversation,
                    messages = chatMessages,
                    notice = chatNotice,
                    busy = chatSending,
                    attaching = photoBusy,
                    photo = photoSupport,
                    onSelect = { onSelectConversation(viewModel, it) },
                    onSend = { text, onSent -> onSendChat(viewModel, text, onSent) },
                    onStartCompass = { onStartCompass(viewModel) },
                    onPhotoChosen = { uri, justTaken -> onPhotoChosen(viewModel, uri, justTaken) },
                    onPhotoCancelled = { onPhotoCancelled(viewModel) }
                )
                // Family data comes straight from the active session state, while lastSeen comes
                // from the MainViewModel. onDeleteAccount receives the password, or null for an
                // account without one.
                1 -> FamilyScreen(
                    family = active.family,
                    ownMemberId = active.user.id,
                    members = active.members,
                    lastSeen = memberLastSeen,
                    invite = invite,
                    busy = busy,
                    error = error,
                    onCreateInvite = CreateInviteReference(session),
                    onCloseInvite = ClearInviteReference(session),
                    onApprove = ApproveMemberReference(session),
                    onRemoveMember = RemoveMemberReference(session),
                    onChat = { onOpenDirectChat(viewModel, it) },
                    onLogout = onLogout,
                    hasPassword = active.user.hasPassword,
                    onDeleteAccount = { onDeleteAccount(session, requestGoogleToken, it) }
                )
                // Lists safe zones and active alerts. Deleting a zone passes its String id.
                3 -> SafetyScreen(
                    safeZones = zones,
                    activeSos = sosAlerts,
                    onOpenSosDialog = { onOpenSosDialog(viewModel) },
                    onShowSos = { onShowSosOnMap(viewModel, it) },
                    onResolveSos = { onResolveSos(viewModel, it) },
                    onAddSafeZone = { onOpenAddZoneDialog(viewModel) },
                    onDeleteSafeZone = { onDeleteSafeZone(viewModel, it) }
                )
                else -> MapScreen(
                    members = mapMembers,
                    selected = selected,
                    safeZones = zones,
                    notice = liveNotice,
                    centerRequest = centerRequest,
                    zoomRequest = zoomRequest,
                    pendingPin = pendingPlacePhoto,
                    photo = photoSupport,
                    lastSeen = memberLastSeen,
                    sharing = selfMember?.isSharingLocation ?: true,
                    sosAlerts = sosAlerts,
                    onCenter = { onCenterMember(viewModel, it) },
                    onClearSelection = { onClearSelection(viewModel) },
                    onCenterOnMe = { onCenterOnMyLocation(viewModel) },
                    onZoomIn = { onZoomIn(viewModel) },
                    onZoomOut = { onZoomOut(viewModel) },
                    onSharingChanged = { onLocationSharingToggled(viewModel, it) },
                    onSos = { onOpenSosDialog(viewModel) },
                    onDirections = { lat, lng -> onOpenDirections(context, lat, lng) },
                    onChat = { onOpenDirectChat(viewModel, it) },
                    onShowSos = { onShowSosOnMap(viewModel, it) },
                    onResolveSos = { onResolveSos(viewModel, it) },
                    onClosePhotoPin = { onClosePhotoPin(viewModel) }
                )
            }
        }
    }

    // ── Voorbeeld van een klaargezette foto vóór het versturen.
    val previewPrepared = photoDraft
    if (previewPrepared != null) {
        // Uses the name of the active conversation unless its id is 0 or no conversation matches.
        // With activeConversation 0, the title becomes the family wording.
        val chatName = conversations.firstOrNull { it.id == activeConversation && it.id != 0L }?.name
        // Shown while photoDraft is non-null. Sending passes only the caption, because the draft
        // itself stays in the view model.
        PhotoPreviewDialog(
            draft = previewPrepared,
            title = if (chatName != null) "Foto aan $chatName" else "Foto aan je familie",
            places = places,
            onSend = { caption -> onSendPhoto(viewModel, caption) },
            onCancel = { onDiscardPhotoDraft(viewModel) }
        )
    }

    // The viewer stays open for as long as viewerPhoto is non-null. Only closePhoto clears it.
    viewerPhoto?.let { message ->
        PhotoViewerDialog(
            message = message,
            support = photoSupport,
            onClose = { onClosePhoto(viewModel) }
        )
    }

    // ── SOS EMERGENCY DIALOG ───────────────────────────────────────────────────
    if (showSosDialog) {
        SosEmergencyDialog(
            state = sosSendState,
            onConfirmSos = { onTriggerSos(viewModel) },
            onImSafe = { onResolveOwnSosOrClose(viewModel, sosAlertsState) },
            onDismiss = { onCloseSosDialog(viewModel) },
            headName = headOfFamily?.name,
            headPhone = headPhone
        )
    }

    // ── SOS ALARM ─────────────────────────────────────────────────────────────
    val current = incomingSos
    // An incoming alarm is held back while the user's own SOS dialog is open. If incomingSos is
    // still non-null when that dialog closes, the alarm appears on the next recomposition.
    if (current != null && !showSosDialog) {
        IncomingSosDialog(
            alert = current,
            onShowOnMap = { onShowIncomingSos(viewModel, current) },
            onDismiss = { onDismissIncomingSos(viewModel) }
        )
    }

    // ── ACCOUNT ────────────────────────────────────────────────────────────────
    if (showAccount) {
        // Signing out first hides the overlay and then runs the full logout, so the overlay is not
        // left open across the change of session.
        AccountScreen(
            user = active.user,
            busy = busy,
            error = error,
            onUpdateProfile = { name, color, emoji, phone, onDone ->
                onSaveProfile(session, name, color, emoji, phone, onDone)
            },
            onChangePassword = { current, new, onDone ->
                onChangePassword(session, requestGoogleToken, current, new, onDone)
            },
            onSignOut = { showAccount = false; onLogout() },
            onDismiss = { showAccount = false }
        )
    }

    // ── NEW SAFE ZONE DIALOG ───────────────────────────────────────────────────
    if (showAddZoneDialog) {
        // The dialog hands over name, address text, radius and type. The view model decides when
        // showAddZoneDialog turns false.
        AddSafeZoneDialog(
            onAddSafeZone = { name, location, radius, type -> onAddSafeZone(viewModel, name, location, radius, type) },
            onDismiss = { onCloseAddZoneDialog(viewModel) }
        )
    }
}

/**
 * Receives the grants from the multiple-permission launcher.
 */
private fun onLocationPermissionsResult(
    model: MainViewModel,
    permissions: Map<String, Boolean>
) {
    // A key missing from the map reads as null, and null == true is false, so a missing key counts
    // as denied.
    val fine = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
    val coarse = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true
    // Either grant is enough to fetch the device location. With both denied, nothing happens.
    if (fine || coarse) {
        model.fetchRealDeviceLocation()
    }
}

/**
 * Applies the same priority as the back handler: a selected member is cleared first, and only then
 * does a non-map tab return to the map.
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

// Conto's steen- en terracottakleuren van de top- en tabbalk.
private val ContoStoneColor = Color(0xFFF5F1EA)
private val ContoInkColor = Color(0xFF1F2937)
private val ContoStoneMuted = Color(0xFF78716C)
private val ContoTerraColor = Color(0xFFC2410C)
private val ContoOnTerraColor = Color(0xFF9A3412)

/** Een actieknop van de topbalk, met een telling als badge wanneer die groter dan 0 is. */
@Composable
private fun ContoBadgedAction(icon: ImageVector, contentDescription: String, badge: Int?, onClick: () -> Unit) {
    // A count badge appears only for a non-null value above 0. Both top-bar buttons pass null.
    IconButton(onClick = onClick) {
        BadgedBox(badge = { if (badge != null && badge > 0) Badge { Text("$badge") } }) {
            Icon(icon, contentDescription = contentDescription, tint = ContoInkColor)
        }
    }
}

// Small callbacks that forward user actions to the view models, the state readers that unwrap
// Compose State values, and the wrappers that call the root and app composables.

private fun onCenterMember(model: MainViewModel, member: Member) {
    // Forwards the tapped member to the view model, which decides how the map is centred.
    model.centerOnMember(member)
}

private fun onClearSelection(model: MainViewModel) {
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

private fun onLocationSharingToggled(model: MainViewModel, enabled: Boolean) {
    // Receives the new switch value, not a toggle request, so the view model gets the explicit
    // state.
    model.toggleLocationSharing(enabled)
}

private fun onOpenSosDialog(model: MainViewModel) {
    model.openSosDialog()
}

private fun onOpenDirections(context: Context, lat: Double, lng: Double) {
    // A position 48.85, 2.35 gives destination=48.85,2.35. startActivity throws
    // ActivityNotFoundException when no app can view the link.
    context.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "https://www.google.com/maps/dir/?api=1&destination=$lat,$lng"
            )
        )
    )
}

/**
 * Resolves by alert id and is shared by the map and the safety tab.
 */
private fun onResolveSos(model: MainViewModel, alertId: Long) {
    model.resolveSos(alertId)
}

private fun onShowSosOnMap(model: MainViewModel, alert: FamilySos) {
    // The incoming-alarm dialog calls the same view model method through onShowIncomingSos.
    model.showSosOnMap(alert)
}

private fun onClosePhotoPin(model: MainViewModel) {
    model.closePhotoPin()
}

private fun onOpenDirectChat(model: MainViewModel, userId: Long) {
    // Used by both the family screen and the map with a member's user id.
    model.openDirectChat(userId)
}

// Without a password (a Google account) the user signs in with Google again, then deletes with that token.
private fun onDeleteAccount(model: SessionViewModel, requestGoogleToken: (((String) -> Unit) -> Unit)?, password: String?) {
    // With a known password the account is deleted at once. Otherwise the Google sign-in receives a
    // callback, and the ID token it returns goes as the second argument with null in the
    // first. If Google sign-in is not offered, nothing happens.
    if (password != null) {
        // The password path passes a single argument. The Google path below passes null for the
        // password and the token as the second argument.
        model.deleteAccount(password)
    } else {
        requestGoogleToken?.invoke(
            {
                model.deleteAccount(null, it)
            }
        )
    }
}

private fun onSelectConversation(model: MainViewModel, id: Long) {
    model.selectConversation(id)
}

private fun onSendChat(model: MainViewModel, text: String, onSent: () -> Unit) {
    // onSent goes to the view model with the text, and the chat screen decides what to do when it
    // is called.
    model.sendChat(text, onSent)
}

private fun onStartCompass(model: MainViewModel) {
    model.startCompass()
}

private fun onPhotoChosen(model: MainViewModel, uri: Uri, justTaken: Boolean) {
    // justTaken tells the view model whether the picture came from the camera just now or was
    // picked from storage.
    model.photoChosen(uri, justTaken)
}

private fun onPhotoCancelled(model: MainViewModel) {
    model.photoCancelled()
}

private fun onOpenAddZoneDialog(model: MainViewModel) {
    model.openAddZoneDialog()
}

private fun onDeleteSafeZone(model: MainViewModel, id: String) {
    // Safe zones are removed by their String id, unlike SOS alerts, which use a Long id.
    model.deleteSafeZone(id)
}

private fun onSendPhoto(model: MainViewModel, caption: String) {
    // Only the caption is sent, because the prepared photo is held by the view model as
    // photoDraft.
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
    // Reads the state at click time. For alerts [another member's, own id 7, own id 9] only id 7
    // is resolved, and the dialog is then left to the view model.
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
    avatarColor: String?,
    avatarEmoji: String?,
    phone: String,
    onSaved: () -> Unit
) {
    // onSaved is passed through unchanged, so the account screen learns when the model has
    // finished.
    model.saveProfile(name, avatarColor, avatarEmoji, phone, onSaved)
}

// Without a current password (a Google account) the user signs in with Google again, then changes it.
private fun onChangePassword(
    model: SessionViewModel,
    requestGoogleToken: (((String) -> Unit) -> Unit)?,
    current: String?,
    new: String,
    onChanged: () -> Unit
) {
    // Mirrors onDeleteAccount: a known current password is used directly. Otherwise the Google ID
    // token goes as the third argument with null as the current password. Without Google sign-in
    // this is a no-op.
    if (current != null) {
        // onChanged is passed by name because the third positional parameter is the Google ID
        // token, which only the branch below supplies.
        model.changePassword(current, new, onChanged = onChanged)
    } else {
        requestGoogleToken?.invoke(
            {
                model.changePassword(null, new, it, onChanged)
            }
        )
    }
}

/**
 * The flag is cleared before function runs, so the dialog is already marked hidden even if
 * function throws.
 */
private fun onDismissPasswordDialogAndRun(function: () -> Unit, state: MutableState<Boolean>) {
    setFlag(state, false)
    function()
}

private fun onDismissDialog(state: MutableState<Boolean>) {
    setFlag(state, false)
}

/**
 * Writing a MutableState value triggers recomposition of every reader of that state.
 */
private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onAddSafeZone(model: MainViewModel, name: String, address: String, radiusMeters: Float, iconType: String) {
    model.addNewSafeZone(name, address, radiusMeters, iconType)
}

private fun onCloseAddZoneDialog(model: MainViewModel) {
    model.closeAddZoneDialog()
}

/**
 * This and the following readers each return the current value of the given State. When called
 * during composition, the caller becomes a reader and recomposes on change.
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

/**
 * The only reader called in the shown code, from onResolveOwnSosOrClose at click time.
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

private fun readChatMessage(state: State<FamilyChatMessage?>): FamilyChatMessage? {
    return state.value
}

private fun readSosSendState(state: State<SosSendState?>): SosSendState? {
    return state.value
}

private fun readSos(state: State<FamilySos?>): FamilySos? {
    return state.value
}

/**
 * A composable wrapper that only draws NotLinkedBanner with the given message.
 */
@Composable
private fun showNotLinkedBanner(message: String) {
    NotLinkedBanner(message)
}

/**
 * Takes a non-null Google token requester and an explicit MainViewModel, so SpotFamApp's default
 * view model lookup does not apply through this wrapper.
 */
@Composable
private fun showSpotFamApp(
    model: SessionViewModel,
    active: SessionState.Active,
    requestGoogleToken: (((String) -> Unit) -> Unit),
    onLogout: () -> Unit,
    viewModel: MainViewModel
) {
    SpotFamApp(model, active, requestGoogleToken, onLogout, viewModel)
}

/**
 * Passes the given SessionViewModel, so the default viewModel() lookup in SpotFamRoot is bypassed.
 */
@Composable
private fun showSpotFamRoot(model: SessionViewModel) {
    SpotFamRoot(model)
}
