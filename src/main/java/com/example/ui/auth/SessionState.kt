package com.example.ui.auth

import com.example.data.remote.ApiFamily
import com.example.data.remote.ApiMember
import com.example.data.remote.ApiUser

/** Wat de app weet van je account, tegenover je gezin. */
sealed interface SessionState {
    /** We weten nog niet of je ingelogd bent. */
    data object Loading : SessionState

    /** Je bent ingelogd maar hoort nog bij geen gezin. */
    data class NoFamily(val user: ApiUser) : SessionState

    /** Je bent lid van [family], maar het huis heeft je nog niet vrijgegeven. */
    data class Pending(val user: ApiUser, val family: ApiFamily) : SessionState

    /** Je bent ingelogd en hoort bij een vrijgegeven gezin. */
    data class Active(
        val user: ApiUser,
        val family: ApiFamily,
        val members: List<ApiMember>,
    ) : SessionState

    /** Je bent niet ingelogd. */
    data object LoggedOut : SessionState

    /** De server was niet bereikbaar. */
    data object Offline : SessionState
}
