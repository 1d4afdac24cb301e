package com.example.ui.auth

import com.example.data.remote.FamilyResponse
import com.example.data.remote.NameBody

/** Create a family with the trimmed name. */
suspend fun SessionViewModel.createFamilyRequest(name: String): FamilyResponse =
    api.createFamily(NameBody(name.trim()))
