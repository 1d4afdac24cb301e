/*
 * Runs a suspend block in viewModelScope, setting busy and clearing the old error before launch;
 * busy drops in finally.
 */
package com.example.ui.auth

import androidx.lifecycle.viewModelScope
import com.example.data.remote.ApiClient
import com.example.data.remote.ApiException
import kotlinx.coroutines.launch
import com.example.data.remote.ERROR_UNAUTHORIZED

fun SessionViewModel.action(block: suspend () -> Unit) {
    _busy.value = true
    _error.value = null
    viewModelScope.launch {
        try {
            block()
        } catch (e: ApiException) {
            // Unauthorized errors drop the session, then still show a message.
            if (e.code == ERROR_UNAUTHORIZED) dropSession()
            _error.value = ApiClient.messageFor(e.code)
        } finally {
            _busy.value = false
        }
    }
}
