package com.example.ui

import com.example.BuildConfig
import com.example.data.model.Member
import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.BatteryManager
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.model.MemberRole
import com.example.data.model.SafeZone
import com.example.data.remote.ApiChatMessage
import com.example.data.remote.ApiClient
import com.example.data.remote.ApiException
import com.example.data.remote.ApiLocation
import com.example.data.remote.ApiMember
import com.example.data.remote.ApiSos
import com.example.data.remote.LocationBody
import com.example.data.remote.SharingBody
import com.example.data.remote.TokenStore
import com.example.data.repository.FamilyRepository
import com.example.location.LocationHelper
import com.example.location.PlaceNames
import com.example.photo.Compass
import com.example.photo.PhotoTools
import com.example.photo.PreparedPhoto
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.example.data.remote.ROLE_HEAD
import com.example.data.remote.ROLE_PARENT
import com.example.data.repository.SELF_ID
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import com.example.data.remote.STATUS_ACTIVE
import com.example.data.remote.ERROR_SHARING_DISABLED
import com.example.data.remote.ERROR_UNAUTHORIZED

/** Een lid zonder positie staat op (0, 0). */
fun hasPosition(member: Member): Boolean =
    member.latitude != 0.0 || member.longitude != 0.0

class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /** Tab-index van de chat. */
        const val CHAT_TAB = 2
    }

    private val database = AppDatabase.getInstance(application)
    internal val repository = FamilyRepository(database)
    private val locationHelper = LocationHelper(application)
    private val placeNames = PlaceNames(application)

    /**
     * Backendverbinding. Het token wordt per verzoek opnieuw uit de opslag van de sessie gelezen,
     * zodat een ander of gewist token meteen geldt.
     */
    internal val api = ApiClient.create(BuildConfig.API_BASE_URL, { TokenStore(application).get() })
    private val syncLock = Mutex()
    internal val chatLock = Mutex()

    // --- Lokale data ---
    val members: StateFlow<List<Member>> = repository.getAllMembers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // --- Live backenddata ---
    private val _selfUserId = MutableStateFlow(0L)
    private val _selfRole = MutableStateFlow("")
    private val _familyMembers = MutableStateFlow<List<ApiMember>>(emptyList())
    private val _locations = MutableStateFlow<List<ApiLocation>>(emptyList())
    private val _sosApi = MutableStateFlow<List<ApiSos>>(emptyList())
    internal val _chatApi = MutableStateFlow<List<ApiChatMessage>>(emptyList())
    internal val _directApi = MutableStateFlow<List<ApiChatMessage>>(emptyList())
    private val _places = MutableStateFlow<Map<String, String>>(emptyMap())
    private val placeLookups = mutableSetOf<String>()

    /** Laatst-gezien-tekst per lid, met plaatsnaam indien bekend. */
    val memberLastSeen: StateFlow<Map<Long, String>> = combine(_locations, _places) { list, places ->
        com.example.ui.memberLastSeen(list, places)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** Niet-blokkerende melding voor de kaart. */
    private val _liveNotice = MutableStateFlow<String?>(null)
    val liveNotice: StateFlow<String?> = _liveNotice.asStateFlow()

    /** Actieve SOS-meldingen als domeintype (voor banner en dialoog). */
    val sosAlerts: StateFlow<List<FamilySos>> = combine(_sosApi, _selfUserId, _selfRole) { alerts, selfId, role ->
        toFamilySos(alerts, selfId, role)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Samengevoegd kaartbeeld van lokale en live leden. */
    val mapMembers: StateFlow<List<Member>> = combine(
        members, _selfUserId, _familyMembers, _locations, _sosApi
    ) { local, selfId, family, locations, sos ->
        mergeForMap(local, selfId, family, locations, sos)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val safeZones: StateFlow<List<SafeZone>> = repository.getAllSafeZones()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // --- Gezinschat (backend) ---
    /** Open gesprek: 0 = gezin-groepschat, anders de userId van een naaste (DM). */
    private val _conversation = MutableStateFlow(0L)
    val conversation: StateFlow<Long> = _conversation.asStateFlow()

    /** Berichten van het open gesprek. */
    val chatMessages: StateFlow<List<FamilyChatMessage>> =
        combine(_chatApi, _directApi, _conversation, _selfUserId) { group, direct, conv, me ->
            val messages = if (conv == 0L) group else direct.filter { directPartnerId(it, me) == conv }
            // In a direct chat, only messages whose partner id equals the open conversation id are
            // shown.
            toFamilyChat(messages, me)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    internal val _chatNotice = MutableStateFlow<String?>(null)
    val chatNotice: StateFlow<String?> = _chatNotice.asStateFlow()

    internal val _chatSending = MutableStateFlow(false)
    val chatSending: StateFlow<Boolean> = _chatSending.asStateFlow()

    /** Laatst gelezen groepsbericht-id (Long.MAX_VALUE = nog niet geïnitialiseerd). */
    private val _lastReadChatId = MutableStateFlow(Long.MAX_VALUE)

    /** Aantal ongelezen gezin-groepsberichten van anderen. */
    private val familyUnread: StateFlow<Int> = combine(_chatApi, _lastReadChatId, _selfUserId) { msgs, lastRead, me ->
        msgs.count { it.id > lastRead && it.userId != me }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /** Laatst gelezen id per gesprekspartner (null = nog niet geïnitialiseerd). */
    private val _directLastRead = MutableStateFlow<Map<Long, Long>?>(null)

    /** Ongelezen-telling per gesprekspartner (inkomende berichten boven de leesmarkering). */
    private val directUnread: StateFlow<Map<Long, Int>> =
        combine(_directApi, _directLastRead, _selfUserId) { msgs, lastRead, me ->
            if (lastRead == null) emptyMap() else msgs
                .filter { it.userId != me && it.id > (lastRead[it.userId] ?: 0L) }
                .groupingBy { it.userId ?: 0L }
                .eachCount()
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** Gesprekkenlijst: groepsgesprek bovenaan, daarna actieve familieleden. */
    val conversations: StateFlow<List<ChatConversation>> =
        combine(_familyMembers, familyUnread, directUnread, _selfUserId) { fam, group, direct, me ->
            buildList {
                // Id 0 is the group chat, matching the meaning of 0 in _conversation.
                add(ChatConversation(0L, "Gezin", avatarColorFor(0L, null), avatarLabel("Gezin", null), group))
                fam.filter { it.id != me && it.status == STATUS_ACTIVE }.forEach {
                    add(ChatConversation(it.id, it.name, avatarColorFor(it.id, it.avatarColor),
                        avatarLabel(it.name, it.avatarEmoji), direct[it.id] ?: 0))
                }
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Totaal aantal ongelezen chatberichten. */
    val unreadChatCount: StateFlow<Int> = combine(familyUnread, directUnread) { group, direct ->
        group + direct.values.sum()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // --- UI tabstatus ---
    private val _currentTab = MutableStateFlow(0)
    val currentTab: StateFlow<Int> = _currentTab.asStateFlow()

    /** Gekozen lid voor kaartmarkering/infovenster. */
    private val _selectedMember = MutableStateFlow<Member?>(null)
    val selectedMember: StateFlow<Member?> = _selectedMember.asStateFlow()

    /** Eenmalig cameraverzoek (lid, tijdstempel); de tijdstempel laat verzoeken voor hetzelfde lid verschillen. */
    private val _centerRequest = MutableStateFlow<Pair<Member, Long>?>(null)
    val centerRequest: StateFlow<Pair<Member, Long>?> = _centerRequest.asStateFlow()

    /** Cumulatieve zoomstappen van de knoppen. */
    private val _zoomSteps = MutableStateFlow(0)
    val zoomSteps: StateFlow<Int> = _zoomSteps.asStateFlow()

    /** SOS-dialoog open? */
    private val _showSosDialog = MutableStateFlow(false)
    val showSosDialog: StateFlow<Boolean> = _showSosDialog.asStateFlow()

    /** Voortgang/resultaat van het SOS-versturen. */
    private val _sosSendState = MutableStateFlow<SosSendState?>(null)
    val sosSendState: StateFlow<SosSendState?> = _sosSendState.asStateFlow()

    private val seenSosIds = mutableSetOf<Long>()
    private val _incomingSos = MutableStateFlow<FamilySos?>(null)
    val incomingSos: StateFlow<FamilySos?> = _incomingSos.asStateFlow()

    // --- Dialoog nieuwe zone ---
    internal val _showAddZoneDialog = MutableStateFlow(false)
    val showAddZoneDialog: StateFlow<Boolean> = _showAddZoneDialog.asStateFlow()

    // --- Fotoplek ---
    private val compass = Compass(application)
    /**
     * Wrapped in a synchronized map because loadPhoto can run from several coroutines at once.
     */
    internal val photoCache: MutableMap<String, ImageBitmap> = Collections.synchronizedMap(PhotoCache())
    private val _photoDraft = MutableStateFlow<PreparedPhoto?>(null)
    val photoDraft: StateFlow<PreparedPhoto?> = _photoDraft.asStateFlow()
    internal val _photoBusy = MutableStateFlow(false)
    val photoBusy: StateFlow<Boolean> = _photoBusy.asStateFlow()
    /** Foto waarvan de markering op de kaart zichtbaar is terwijl het infovenster open is. */
    private val _photoPin = MutableStateFlow<FamilyChatMessage?>(null)
    val photoPin: StateFlow<FamilyChatMessage?> = _photoPin.asStateFlow()
    /** Foto die de kijker in chat laat zien; null = kijker dicht. */
    private val _viewerPhoto = MutableStateFlow<FamilyChatMessage?>(null)
    val viewerPhoto: StateFlow<FamilyChatMessage?> = _viewerPhoto.asStateFlow()

    /** Afgeronde lat,lng-sleutel -> plaatsnaam. */
    val places: StateFlow<Map<String, String>> = _places.asStateFlow()

    private fun batteryPercent(): Int {
        val bm = getApplication<Application>().getSystemService(BatteryManager::class.java)
        val pct = bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // A missing BatteryManager or a value outside 0..100 is reported as 0.
        return pct?.takeIf { it in 0..100 } ?: 0
    }

    /** Activeert de backend-modus voor de ingelogde gebruiker. */
    fun activate(userId: Long, name: String, role: String, avatarColor: String?, avatarEmoji: String?) {
        // Data is reset only when a different user activates. Activating the same user again keeps
        // locations, chat and read markers.
        if (_selfUserId.value != userId) {
            // Andere gebruiker dan voorheen: gezinsspecifieke data resetten.
            _locations.value = emptyList()
            _sosApi.value = emptyList()
            _chatApi.value = emptyList()
            _lastReadChatId.value = Long.MAX_VALUE
            _directApi.value = emptyList()
            _directLastRead.value = null
            _conversation.value = 0L
            _places.value = emptyMap()
            placeLookups.clear()
            seenSosIds.clear()
            _incomingSos.value = null
            _sosSendState.value = null
            _selectedMember.value = null
            _centerRequest.value = null
        }
        _selfUserId.value = userId
        _selfRole.value = role
        // The raw role string is kept in _selfRole. Only the local row falls back to FRIEND when
        // the string is not a MemberRole name.
        val memberRole = runCatching { MemberRole.valueOf(role) }.getOrDefault(MemberRole.FRIEND)
        // Under the sync lock, taken before the first sync can take it, so that the own position of
        // that sync lands in the row made here.
        viewModelScope.launch {
            syncLock.withLock {
                repository.ensureSelf(
                    name,
                    memberRole,
                    batteryPercent(),
                    avatarColorFor(userId, avatarColor),
                    avatarLabel(name, avatarEmoji),
                )
            }
        }
    }

    fun setFamilyMembers(family: List<ApiMember>) {
        _familyMembers.value = family
        // Een chat met een lid dat niet (meer) actief is terugvallen op de groepschat.
        val conv = _conversation.value
        // If the open direct chat's partner is missing or not ACTIVE in the new list, the view
        // falls back to the group chat (id 0).
        if (conv != 0L && family.none { it.id == conv && it.status == STATUS_ACTIVE }) {
            _conversation.value = 0L
        }
    }

    /**
     * Publiceert de eigen positie (mits het delen aan staat) en haalt daarna
     * alle familieposities op.
     */
    suspend fun syncLive() {
        // syncLive is reached from fetchRealDeviceLocation and toggleLocationSharing and can
        // overlap. The mutex queues the calls. It is not reentrant, so nothing holding it may call
        // syncLive again.
        syncLock.lock()
        try {
            val fixRaw = locationHelper.getCurrentLocation()
            // Altijd de ECHTE positie lokaal opslaan (eigen kaart blijft correct, ongeacht delen).
            if (fixRaw != null) {
                repository.updateSelfLocation(
                    fixRaw.latitude, fixRaw.longitude, "Jouw huidige locatie",
                )
            }
            val sharing = repository.isSelfSharing()
            try {
                // Aan de backend alleen doorgeven als live-delen AAN staat.
                if (fixRaw != null && sharing) {
                    try {
                        ApiClient.call {
                            api.putLocation(
                                LocationBody(
                                    fixRaw.latitude,
                                    fixRaw.longitude,
                                    fixRaw.accuracy.toDouble(),
                                    batteryPercent(),
                                ),
                            )
                        }
                    } catch (e: ApiException) {
                        // If the backend reports sharing as disabled, the local flag is switched
                        // off and the family positions are still fetched. Any other error skips
                        // the fetch and goes to the outer catch.
                        if (e.code == ERROR_SHARING_DISABLED) repository.updateLocationSharing(false) else throw e
                    }
                }
                _locations.value = ApiClient.call { api.familyLocations() }.locations
                lookUpPlaces()
                // The missing-location notice is set or cleared only after the family positions
                // were fetched successfully.
                _liveNotice.value = if (fixRaw == null) {
                    "Je eigen locatie is onbekend. Controleer de locatietoestemming en of GPS aanstaat."
                } else null
            } catch (e: ApiException) {
                // An unauthorized error sets no notice, and the previous notice stays as it is.
                if (e.code != ERROR_UNAUTHORIZED) {
                    _liveNotice.value = "Kaart niet bijgewerkt: ${ApiClient.messageFor(e.code)}"
                }
            }
        } finally {
            syncLock.unlock()
        }
    }

    /** Haalt actieve SOS-meldingen op en detecteert nieuwe meldingen van anderen. */
    suspend fun syncSos() {
        try {
            val alerts = ApiClient.call { api.activeSos() }.alerts
            _sosApi.value = alerts
            val domain = toFamilySos(alerts, _selfUserId.value, _selfRole.value)
            // The fresh alert is chosen before this batch is added to seenSosIds. Only the first
            // unseen alert from someone else pops up, and the others in the same batch are marked
            // seen without a popup.
            val fresh = domain.firstOrNull { !it.isOwn && it.id !in seenSosIds }
            seenSosIds += alerts.map { it.id }
            if (fresh != null) _incomingSos.value = fresh
            // Eigen melding opgelost door iemand anders: knop weer vrij geven.
            if (alerts.none { it.userId == _selfUserId.value } &&
                _sosSendState.value is SosSendState.Sent
            ) {
                _sosSendState.value = null
            }
        } catch (_: ApiException) {
            // Fouten worden hier genegeerd.
        }
    }

    private fun lookUpPlaces() {
        _locations.value.forEach { loc ->
            val key = placeKey(loc.lat, loc.lng)
            // placeLookups.add returns false for a key already requested, so each key is looked up
            // at most once. A key whose lookup gave null stays in the set and is not retried until
            // activate clears it.
            if (_places.value[key] == null && placeLookups.add(key)) {
                viewModelScope.launch {
                    placeNames.lookup(loc.lat, loc.lng)
                        ?.let { _places.value = _places.value + (key to it) }
                }
            }
        }
    }

    /** Haalt nieuwe groeps- en directe berichten op en werkt de leesmarkeringen bij. */
    suspend fun syncChat() {
        chatLock.lock()
        try {
            try {
                // Fetching is incremental: without a known last id it asks for 50 messages,
                // otherwise for up to 100 after that id.
                val lastId = _chatApi.value.lastOrNull()?.id
                val incoming = ApiClient.call {
                    api.chatMessages(lastId, if (lastId == null) 50 else 100)
                }.messages
                _chatApi.value = _chatApi.value.mergeChat(incoming)

                val lastDirectId = _directApi.value.lastOrNull()?.id
                val direct = ApiClient.call { api.directMessages(lastDirectId, 200) }.messages
                // Only the direct list passes 1000 as the third argument of mergeChat. The group
                // list uses its default.
                _directApi.value = _directApi.value.mergeChat(direct, 1000)

                // Eerste sync: alles wat er al was geldt als gelezen.
                if (_lastReadChatId.value == Long.MAX_VALUE) {
                    _lastReadChatId.value = _chatApi.value.lastOrNull()?.id ?: 0L
                }
                // The direct read markers start as null in the same way. toMap keeps the last pair
                // per partner, so each partner's marker is the id of the last message with them in
                // the merged list.
                if (_directLastRead.value == null) {
                    val me = _selfUserId.value
                    _directLastRead.value = _directApi.value.mapNotNull { message ->
                        directPartnerId(message, me)?.let { it to message.id }
                    }.toMap()
                }
                // While the chat tab is open, new messages of the open conversation are marked
                // read right away, so they never show up as unread.
                if (_currentTab.value == CHAT_TAB) markChatRead()
                _chatNotice.value = null
            } catch (e: ApiException) {
                if (e.code != ERROR_UNAUTHORIZED) {
                    _chatNotice.value = "Chat niet bijgewerkt: ${ApiClient.messageFor(e.code)}"
                }
            }
        } finally {
            chatLock.unlock()
        }
    }

    /** Zet de leesmarkering van het open gesprek op het laatste bericht. */
    fun markChatRead() {
        val conv = _conversation.value
        if (conv == 0L) {
            _lastReadChatId.value = _chatApi.value.lastOrNull()?.id ?: 0L
            return
        }
        val me = _selfUserId.value
        val last = _directApi.value.lastOrNull { directPartnerId(it, me) == conv } ?: return
        // If there is no message with this partner yet, the marker is left unchanged.
        _directLastRead.value = (_directLastRead.value ?: emptyMap()) + (conv to last.id)
    }

    fun selectConversation(id: Long) {
        _conversation.value = id
        _chatNotice.value = null
        markChatRead()
    }

    fun openDirectChat(userId: Long) {
        _conversation.value = userId
        setTab(CHAT_TAB)
    }

    fun sendChat(text: String, onSent: () -> Unit) {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return
        // This check plus setting the flag before launch stops a second tap from sending the same
        // text twice. An empty or whitespace-only text is never sent.
        if (_chatSending.value) return
        val target = _conversation.value
        _chatSending.value = true
        // The sent message is merged into its list at once; onSent runs only when the send
        // succeeded, and the sending flag is reset either way.
        viewModelScope.launch { com.example.ui.sendChat(this@MainViewModel, target, trimmed, onSent) }
    }

    fun startCompass() {
        compass.start()
    }

    fun photoCancelled() {
        compass.stop()
    }

    fun photoChosen(uri: Uri, justTaken: Boolean) {
        // The heading is read before the compass stops. The compass is stopped even when a photo
        // is already being processed.
        val heading = compass.heading()
        compass.stop()
        if (_photoBusy.value) return
        _photoBusy.value = true
        viewModelScope.launch {
            try {
                val location = locationHelper.getCurrentLocation()
                val photo = PhotoTools.prepare(getApplication(), uri, location, heading, justTaken)
                val lat = photo.lat
                val lng = photo.lng
                if (lat != null && lng != null) requestPlace(lat, lng)
                _photoDraft.value = photo
            } catch (e: Exception) {
                _chatNotice.value = "Deze foto kan niet worden geopend."
            } finally {
                _photoBusy.value = false
            }
        }
    }

    fun discardPhotoDraft() {
        _photoDraft.value = null
    }

    fun sendPhoto(caption: String) {
        val photo = _photoDraft.value ?: return
        // The draft is cleared before the upload starts, so a second call returns at the null
        // check.
        _photoDraft.value = null
        val target = _conversation.value
        _chatSending.value = true
        _photoBusy.value = true
        viewModelScope.launch { sendPhotoBody(target, photo, caption) }
    }

    /** Laadt een foto (uit de cache of van de backend); null bij een fout. */
    suspend fun loadPhoto(id: String): ImageBitmap? {
        // Only bitmaps that decoded are cached. A decode that returns null gives null and is
        // retried on the next call.
        photoCache[id]?.let { return it }
        return try {
            val bytes = withContext(Dispatchers.IO) { ApiClient.call { api.photo(id).bytes() } }
            val bitmap = withContext(Dispatchers.Default) {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }
            bitmap?.also { photoCache[id] = it }
        } catch (_: ApiException) {
            null
        }
    }

    fun requestPlace(lat: Double, lng: Double) {
        val key = placeKey(lat, lng)
        if (!_places.value.containsKey(key) && placeLookups.add(key)) {
            viewModelScope.launch {
                placeNames.lookup(lat, lng)
                    ?.let { _places.value = _places.value + (key to it) }
            }
        }
    }

    fun openPhoto(message: FamilyChatMessage) {
        _viewerPhoto.value = message
    }

    fun closePhoto() {
        _viewerPhoto.value = null
    }

    fun showPhotoOnMap(message: FamilyChatMessage) {
        val photo = message.photo ?: return
        val lat = photo.lat ?: return
        val lng = photo.lng ?: return
        _viewerPhoto.value = null
        _selectedMember.value = null
        _photoPin.value = message
        _currentTab.value = 0
        // StateFlow skips values equal to the current one. The timestamp makes each request new,
        // even for the same marker.
        _centerRequest.value = Member(
            id = "photo_${photo.id}",
            name = message.senderName,
            role = MemberRole.FRIEND,
            avatarColorHex = "#F59E0B",
            avatarInitial = "",
            avatarIcon = "photo",
            latitude = lat,
            longitude = lng,
            locationName = "Fotoplek",
            batteryLevel = -1,
        ) to System.currentTimeMillis()
    }

    fun closePhotoPin() {
        _photoPin.value = null
    }

    fun setTab(index: Int) {
        _currentTab.value = index
        if (index == CHAT_TAB) markChatRead()
    }

    fun selectMember(member: Member?) {
        _selectedMember.value = member
        // Foto-markering verdwijnt bij sluiting van het infovenster.
        if (member == null) _photoPin.value = null
    }

    fun centerOnMember(member: Member) {
        _photoPin.value = null
        _selectedMember.value = member
        _centerRequest.value = member to System.currentTimeMillis()
    }

    /**
     * Toont de SOS-melder op de kaart en opent het infovenster.
     * Met coördinaten in de SOS wordt de marker van het lid (of een tijdelijke
     * SOS-marker) op de meldingsplek gezet. Zonder bekende positie volgt een melding.
     */
    fun showSosOnMap(alert: FamilySos) {
        _incomingSos.value = null
        _currentTab.value = 0

        // Map markers use "user_self" for this user and "member_<userId>" for others.
        val kaartId = if (alert.isOwn) SELF_ID else "member_${alert.userId}"
        val marker = mapMembers.value.firstOrNull { it.id == kaartId }?.let { lid ->
            val lat = alert.lat
            val lng = alert.lng
            // An existing marker is moved to the SOS coordinates when the alert has them.
            // Otherwise it stays where the member was last seen.
            if (lat != null && lng != null) lid.copy(latitude = lat, longitude = lng) else lid
        } ?: alert.lat?.let { lat ->
            alert.lng?.let { lng ->
                Member(
                    id = "sos_${alert.id}",
                    name = alert.senderName,
                    role = MemberRole.FRIEND,
                    avatarColorHex = "#DC2626",
                    avatarInitial = "!",
                    avatarIcon = "person",
                    latitude = lat,
                    longitude = lng,
                    locationName = "SOS-positie",
                    batteryLevel = -1,
                    isSosActive = true,
                )
            }
        }

        if (marker != null) {
            centerOnMember(marker)
        } else {
            _liveNotice.value =
                "De positie van ${alert.senderName} is onbekend. Bel ${alert.senderName} of 112."
        }
    }

    fun dismissIncomingSos() {
        _incomingSos.value = null
    }

    fun centerOnMyLocation() {
        val self = members.value.firstOrNull { it.id == SELF_ID && hasPosition(it) }
        if (self != null) {
            centerOnMember(self)
        } else {
            _liveNotice.value =
                "Je eigen locatie is onbekend. Controleer de locatietoestemming en of GPS aanstaat."
        }
    }

    fun zoomIn() {
        // Steps are not bounded here. Each tap adds or subtracts one, e.g. three ins and one out
        // give 2.
        _zoomSteps.value = _zoomSteps.value + 1
    }

    fun zoomOut() {
        _zoomSteps.value = _zoomSteps.value - 1
    }

    /** Schakelt het live-delen om op de backend en in de lokale modelrij. */
    fun toggleLocationSharing(enabled: Boolean) {
        viewModelScope.launch {
            try {
                ApiClient.call { api.putSharing(SharingBody(enabled)) }
                repository.updateLocationSharing(enabled)
                // A successful change clears any earlier sharing error. Turning sharing on then
                // publishes the position at once.
                _liveNotice.value = null
                // Bij aanzetten meteen synchroniseren.
                if (enabled) syncLive()
            } catch (e: ApiException) {
                _liveNotice.value = "Delen niet gewijzigd: ${ApiClient.messageFor(e.code)}"
            }
        }
    }

    fun openSosDialog() {
        _showSosDialog.value = true
    }

    fun closeSosDialog() {
        _showSosDialog.value = false
        // A Sent state survives closing the dialog, so the SOS button stays locked while the alert
        // is active.
        if (_sosSendState.value !is SosSendState.Sent) _sosSendState.value = null
    }

    /**
     * SOS afgeven: eerst melden met de laatst bekende eigen positie, daarna een verse
     * GPS-fix opvragen, lokaal opslaan en de melding met die positie herhalen.
     */
    fun triggerSos() {
        // A second trigger while sending is ignored.
        if (_sosSendState.value == SosSendState.Sending) return
        _sosSendState.value = SosSendState.Sending
        viewModelScope.launch {
            // The first alert uses the last stored own position, and its coordinates are null when
            // none is known.
            val before = members.value.firstOrNull { it.id == SELF_ID && hasPosition(it) }
            try {
                val first = ApiClient.call { sendSosFromMember(before) }
                // Sent records whether a position was included and whether a push went out.
                _sosSendState.value = SosSendState.Sent(before != null, first.pushSent)
                syncSos()
            } catch (e: ApiException) {
                _sosSendState.value = SosSendState.Failed(ApiClient.messageFor(e.code))
                return@launch
            }

            // Without a fresh fix the flow stops here, and the first alert with its Sent state
            // stays.
            val after = locationHelper.getCurrentLocation() ?: return@launch
            // Lokale kaart direct naar de verse fix.
            repository.updateSelfLocation(
                after.latitude, after.longitude, "Jouw huidige locatie",
            )
            // Intussen afgesloten ("Ik ben veilig"): geen nieuwe melding.
            if (_sosSendState.value !is SosSendState.Sent) return@launch
            try {
                val second = ApiClient.call { sendSosFromLocation(after) }
                // The second alert always has a position, so this overwrites the first state with
                // true.
                _sosSendState.value = SosSendState.Sent(true, second.pushSent)
                syncSos()
            } catch (_: ApiException) {
                // De eerste melding is al verstuurd.
            }
        }
    }

    /** Sluit een SOS-melding af (melder, familiehoofd of ouder). */
    fun resolveSos(alertId: Long) {
        viewModelScope.launch {
            try {
                ApiClient.call { api.resolveSos(alertId) }
                // Als je je EIGEN melding hebt opgelost, de knop direct vrijgeven.
                if (_sosApi.value.any { it.id == alertId && it.userId == _selfUserId.value }) {
                    _sosSendState.value = null
                    _showSosDialog.value = false
                }
                syncSos()
            } catch (e: ApiException) {
                val msg = if (e.code == "forbidden")
                    "Alleen de melder, het familiehoofd of een ouder kan een SOS afsluiten."
                else ApiClient.messageFor(e.code)
                _liveNotice.value = "SOS niet afgesloten: $msg"
            }
        }
    }

    fun openAddZoneDialog() {
        _showAddZoneDialog.value = true
    }

    fun closeAddZoneDialog() {
        _showAddZoneDialog.value = false
    }

    /** Slaat een nieuwe zone op en sluit de dialoog. */
    fun addNewSafeZone(name: String, address: String, radiusMeters: Float, iconType: String) {
        viewModelScope.launch {
            // De positie van de zone komt van de plaatsnaam; een onbekende plaats laat de dialoog open.
            val place = placeNames.find(address)
            if (place == null) {
                _liveNotice.value = "Zone niet opgeslagen: plaats \"$address\" niet gevonden."
                return@launch
            }
            repository.addSafeZone(
                SafeZone(UUID.randomUUID().toString(), name, address, place.latitude, place.longitude, radiusMeters, iconType),
            )
            _showAddZoneDialog.value = false
        }
    }

    fun deleteSafeZone(id: String) {
        viewModelScope.launch {
            repository.deleteSafeZone(id)
        }
    }

    /** Haalt de eigen positie op en synchroniseert met de backend (delen alleen indien aan). */
    fun fetchRealDeviceLocation() {
        viewModelScope.launch { syncLive() }
    }

    override fun onCleared() {
        compass.stop()
        super.onCleared()
    }

}

// Avatarkleuren voor wie zelf geen kleur koos; vast per gebruiker.
private val AVATAR_COLORS = listOf(
    "#2563EB", "#16A34A", "#9333EA", "#DB2777", "#0891B2", "#EA580C", "#4F46E5", "#0D9488",
)

private val SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT)

/** Tijd van de server ("yyyy-MM-dd HH:mm:ss", UTC) in millis; null als die ontbreekt of onleesbaar is. */
internal fun serverTimeMillis(text: String?): Long? = text?.let {
    runCatching { LocalDateTime.parse(it, SERVER_TIME).toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
}

/** Afgeronde lat,lng-sleutel (3 decimalen, ongeveer 100 m) voor de plaatsnamen. */
fun placeKey(lat: Double, lng: Double): String = String.format(Locale.ROOT, "%.3f,%.3f", lat, lng)

/** De eigen avatarkleur (#RRGGBB) van een gebruiker, anders een vaste kleur bij zijn id. */
fun avatarColorFor(userId: Long, avatarColor: String?): String =
    avatarColor?.takeIf { it.matches(Regex("#[0-9A-Fa-f]{6}")) }
        ?: AVATAR_COLORS[Math.floorMod(userId, AVATAR_COLORS.size)]

/** De emoji van een gebruiker, anders de eerste letter van zijn naam. */
fun avatarLabel(name: String, avatarEmoji: String?): String =
    avatarEmoji?.takeIf { it.isNotBlank() } ?: name.trim().take(1).uppercase().ifEmpty { "?" }

/**
 * Kaartbeeld: de lokale leden met een positie (het eigen lid als "user_self") plus de live posities
 * van de andere gezinsleden als "member_<userId>"; wie een actieve SOS heeft, staat in SOS-stand.
 */
fun mergeForMap(
    local: List<Member>,
    selfId: Long,
    family: List<ApiMember>,
    locations: List<ApiLocation>,
    sos: List<ApiSos>,
): List<Member> {
    val own = local.filter { hasPosition(it) }.map { member ->
        if (member.id == SELF_ID) member.copy(isSosActive = sos.any { it.userId == selfId }) else member
    }
    val live = locations.filter { it.userId != selfId }.map { loc ->
        val member = family.firstOrNull { it.id == loc.userId }
        val name = member?.name ?: loc.name
        Member(
            id = "member_${loc.userId}",
            name = name,
            role = runCatching { MemberRole.valueOf(member?.role.orEmpty()) }.getOrDefault(MemberRole.FRIEND),
            avatarColorHex = avatarColorFor(loc.userId, member?.avatarColor),
            avatarInitial = avatarLabel(name, member?.avatarEmoji),
            avatarIcon = "person",
            latitude = loc.lat,
            longitude = loc.lng,
            locationName = "",
            batteryLevel = loc.battery ?: -1,
            lastSeenMillis = serverTimeMillis(loc.updatedAt) ?: 0L,
            isSosActive = sos.any { it.userId == loc.userId },
            phone = member?.phone.orEmpty(),
            isFamilyHead = member?.role == ROLE_HEAD,
        )
    }
    return own + live
}

/** SOS-meldingen als domeintype: afsluiten mag de melder, het familiehoofd of een ouder. */
fun toFamilySos(alerts: List<ApiSos>, selfId: Long, selfRole: String): List<FamilySos> = alerts.map {
    val own = it.userId == selfId
    FamilySos(
        it.id, it.userId, it.senderName, it.lat, it.lng, serverTimeMillis(it.createdAt), own,
        own || selfRole == ROLE_HEAD || selfRole == ROLE_PARENT,
    )
}

/** Chatberichten van de server als weergave-items. */
fun toFamilyChat(messages: List<ApiChatMessage>, me: Long): List<FamilyChatMessage> = messages.map {
    val name = it.senderName.orEmpty()
    FamilyChatMessage(
        it.id, name, avatarColorFor(it.userId ?: 0L, it.avatarColor), avatarLabel(name, it.avatarEmoji),
        it.text, serverTimeMillis(it.createdAt), it.userId == me, it.photo,
    )
}

/** Voegt nieuwe berichten in (per id, de nieuwste versie telt), op id gesorteerd, hooguit [max]. */
fun List<ApiChatMessage>.mergeChat(incoming: List<ApiChatMessage>, max: Int = 500): List<ApiChatMessage> =
    (this + incoming).associateBy { it.id }.values.sortedBy { it.id }.takeLast(max)

/** De andere deelnemer van een privébericht. */
fun directPartnerId(message: ApiChatMessage, me: Long): Long? =
    if (message.userId == me) message.recipientId else message.userId
