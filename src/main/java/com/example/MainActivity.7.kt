package com.example

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.model.Member
import com.example.data.model.SafeZone
import com.example.data.remote.InviteResponse
import com.example.photo.PreparedPhoto
import com.example.ui.ChatConversation
import com.example.ui.FamilyChatMessage
import com.example.ui.FamilySos
import com.example.ui.MainViewModel
import com.example.ui.SosSendState
import com.example.ui.auth.SessionState
import com.example.ui.auth.SessionViewModel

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
