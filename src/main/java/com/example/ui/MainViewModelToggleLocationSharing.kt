/*
 * Sends the requested live-sharing state to the backend's sharing endpoint.
 */
package com.example.ui

import com.example.data.remote.SharingBody

private suspend fun MainViewModel.putLocationSharing(enabled: Boolean) =
    api.putSharing(SharingBody(enabled))
