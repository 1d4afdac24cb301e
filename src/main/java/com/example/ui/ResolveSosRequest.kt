/*
 * Resolves an SOS alert on the server through the model's api.
 */
package com.example.ui

import com.example.data.remote.OkResponse

suspend fun resolveSosRequest(model: MainViewModel, alertId: Long): OkResponse = model.api.resolveSos(alertId)
