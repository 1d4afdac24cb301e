/*
 * Asks the session's api to log out and returns its response.
 */
package com.example.ui.auth

import com.example.data.remote.OkResponse

internal suspend fun SessionViewModel.logoutRequest(): OkResponse = api.logout()
