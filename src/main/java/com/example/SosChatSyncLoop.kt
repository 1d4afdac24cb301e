package com.example

import com.example.ui.MainViewModel

import kotlinx.coroutines.delay

// While signed in, sync the group's SOS alerts and chat right away and then
// every 10 seconds.
suspend fun sosChatSyncLoop(viewModel: MainViewModel) {
    // Synced once before the loop, so data arrives without the first 10-second wait.
    viewModel.syncSos()
    viewModel.syncChat()
    while (true) {
        delay(SOS_CHAT_REFRESH_MILLIS)
        viewModel.syncSos()
        viewModel.syncChat()
    }
}
