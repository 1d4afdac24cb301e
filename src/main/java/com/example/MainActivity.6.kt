package com.example

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.example.data.model.Member
import com.example.data.model.SafeZone
import com.example.data.remote.InviteResponse
import com.example.ui.ChatConversation
import com.example.ui.FamilyChatMessage
import com.example.ui.FamilySos
import com.example.ui.MainViewModel
import com.example.ui.auth.SessionState
import com.example.ui.auth.SessionViewModel
import com.example.ui.screens.ChatScreen
import com.example.ui.screens.FamilyScreen
import com.example.ui.screens.MapScreen
import com.example.ui.screens.PhotoSupport
import com.example.ui.screens.SafetyScreen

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
