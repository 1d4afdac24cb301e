@file:JvmName("ApiClientKt")

package com.example.data.remote

// Geen verbinding of time-out; opgegooid door [ApiClient.call].
const val ERROR_NETWORK = "network"

/**
 * ApiClient.messageFor also translates this, like ERROR_SHARING_DISABLED below.
 */
const val ERROR_UNAUTHORIZED = "unauthorized"

const val ERROR_SHARING_DISABLED = "sharing_disabled"
