package com.example.ui

import com.example.data.model.Member
import com.example.data.remote.SosBody

/** SOS met de laatst bekende positie van het eigen lid; zonder lid gaat de SOS zonder positie. */
internal suspend fun MainViewModel.sendSosFromMember(known: Member?) =
    api.sendSos(
        SosBody(known?.latitude, known?.longitude),
    )
