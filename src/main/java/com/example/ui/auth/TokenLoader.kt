package com.example.ui.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** The saved session token, read off the main thread. */
internal suspend fun SessionViewModel.loadToken(): String? =
    CoroutineScope(Dispatchers.Default).async { tokenStore.get() }.await()
