package com.example.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.example.BuildConfig
import com.example.data.remote.ApiClient
import com.example.data.remote.ApiException
import com.example.data.remote.ApiMember
import com.example.data.remote.ERROR_UNAUTHORIZED
import com.example.data.remote.InviteResponse
import com.example.data.remote.STATUS_ACTIVE
import com.example.data.remote.SpotFamApi
import com.example.data.remote.TokenStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Je sessie: inloggen, je account en je plek in het gezin, zoals de server ze kent. */
class SessionViewModel(application: Application) : AndroidViewModel(application) {
    internal val tokenStore = TokenStore(application)
    internal val api: SpotFamApi = ApiClient.create(BuildConfig.API_BASE_URL, tokenStore::get)

    private val _state = MutableStateFlow<SessionState>(SessionState.Loading)
    val state: StateFlow<SessionState> = _state
    internal val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy
    internal val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error
    /** E-mail and password of a login by hand, for the phone's password store. */
    private val _passwordToSave = MutableStateFlow<Pair<String, String>?>(null)
    val passwordToSave: StateFlow<Pair<String, String>?> = _passwordToSave
    /** The Google ID token of a new account, waiting for privacy consent. */
    private val _googlePrivacy = MutableStateFlow<String?>(null)
    val googlePrivacy: StateFlow<String?> = _googlePrivacy
    private val _invite = MutableStateFlow<InviteResponse?>(null)
    val invite: StateFlow<InviteResponse?> = _invite
    /** True once the server no longer accepts the token, until the next sign-in. */
    private val _sessionLost = MutableStateFlow(false)
    val sessionLost: StateFlow<Boolean> = _sessionLost
    private var savedLoginOffered = false

    init {
        start()
    }

    /** Reads the session from the server; when it can't be reached, the offline screen. */
    private fun start() = action {
        try {
            loadState()
        } catch (e: ApiException) {
            if (e.code == ERROR_UNAUTHORIZED) throw e
            _state.value = SessionState.Offline
        }
    }

    /** The state that the saved token and GET me (and GET family when approved) give. */
    suspend fun loadState() {
        if (loadToken() == null) {
            _state.value = SessionState.LoggedOut
            return
        }
        val me = ApiClient.call { api.me() }
        val family = me.family
        val state = when {
            family == null -> SessionState.NoFamily(me.user)
            family.status == STATUS_ACTIVE ->
                SessionState.Active(me.user, family, ApiClient.call { api.family() }.members)
            else -> SessionState.Pending(me.user, family)
        }
        _sessionLost.value = false
        _state.value = state
    }

    /** The token is no longer accepted: forget it and go back to the login screen. */
    fun dropSession() {
        tokenStore.clear()
        _invite.value = null
        _sessionLost.value = true
        _state.value = SessionState.LoggedOut
    }

    /** True only the first time: the login stored on the phone is offered once. */
    fun takeSavedLoginOffer(): Boolean = !savedLoginOffered.also { savedLoginOffered = true }

    /** [offerToSave] is false for a password that came from the phone's store. */
    fun login(email: String, password: String, offerToSave: Boolean = true) = action {
        saveLoginToken(ApiClient.call { loginRequest(email, password) })
        loadState()
        if (offerToSave) _passwordToSave.value = email.trim() to password
    }

    fun passwordSaved() {
        _passwordToSave.value = null
    }

    fun register(name: String, email: String, password: String, privacyAccepted: Boolean) = action {
        saveRegisterToken(ApiClient.call { registerRequest(email, name, password, privacyAccepted) })
        loadState()
        _passwordToSave.value = email.trim() to password
    }

    /** A new Google account first asks for privacy consent; the token waits in [googlePrivacy]. */
    fun loginWithGoogle(idToken: String, privacyAccepted: Boolean = false) = action {
        _googlePrivacy.value = null
        val response = try {
            ApiClient.call { googleLoginRequest(idToken, privacyAccepted) }
        } catch (e: ApiException) {
            if (e.code != "privacy_not_accepted" || privacyAccepted) throw e
            _googlePrivacy.value = idToken
            return@action
        }
        saveGoogleLoginToken(response)
        loadState()
    }

    fun cancelGooglePrivacy() {
        _googlePrivacy.value = null
    }

    fun refresh() = action { loadState() }

    fun retryFromOffline() {
        _state.value = SessionState.Loading
        start()
    }

    /** Ends the session at the server, then here, also when the server can't be reached. */
    fun logout() = action {
        try {
            ApiClient.call { logoutRequest() }
        } finally {
            tokenStore.clear()
            _invite.value = null
            _state.value = SessionState.LoggedOut
        }
    }

    fun createFamily(name: String) = action {
        ApiClient.call { createFamilyRequest(name) }
        loadState()
    }

    fun joinFamily(code: String) = action {
        ApiClient.call { joinFamilyRequest(code) }
        loadState()
    }

    /** Removes a member, rejects a request, or (with one's own id) leaves or withdraws. */
    fun removeMember(memberId: Long) = action {
        ApiClient.call { removeMemberRequest(memberId) }
        loadState()
    }

    /** [guardianConsent] is needed to approve a child. */
    fun approve(member: ApiMember, guardianConsent: Boolean) = action { approveMember(member, guardianConsent) }

    fun createInvite(role: String) = action {
        _invite.value = ApiClient.call { createInviteRequest(role) }
    }

    fun clearInvite() {
        _invite.value = null
    }

    /** Re-authenticates with the password, or for a Google account with a fresh ID token. */
    fun deleteAccount(password: String?, idToken: String? = null) = action {
        ApiClient.call { deleteAccountRequest(password, idToken) }
        tokenStore.clear()
        _invite.value = null
        _state.value = SessionState.LoggedOut
    }

    fun saveProfile(name: String, avatarColor: String?, avatarEmoji: String?, phone: String, onSaved: () -> Unit) = action {
        ApiClient.call { saveProfileRequest(name, avatarColor, avatarEmoji, phone) }
        loadState()
        onSaved()
    }

    /** With the current password, or without one (a Google account) with a fresh ID token. */
    fun changePassword(current: String?, new: String, idToken: String? = null, onChanged: () -> Unit) = action {
        ApiClient.call { changePasswordRequest(current, new, idToken) }
        loadState()
        onChanged()
    }

    fun showError(message: String) {
        _error.value = message
    }

    fun clearError() {
        _error.value = null
    }
}
