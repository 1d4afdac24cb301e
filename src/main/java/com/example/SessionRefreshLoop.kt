package com.example

import com.example.ui.MainViewModel
import com.example.ui.auth.SessionViewModel

import kotlinx.coroutines.delay

// While the member is signed in, re-fetch the session and sync live data
// every 30 seconds. Runs until the calling coroutine is cancelled.
suspend fun sessionRefreshLoop(session: SessionViewModel, viewModel: MainViewModel) {
    while (true) {
        session.refresh()
        viewModel.syncLive()
        // delay is cancellable, so the loop ends here when the caller is cancelled; the first
        // round doesn't wait.
        delay(FAMILY_REFRESH_MILLIS)
    }
}
