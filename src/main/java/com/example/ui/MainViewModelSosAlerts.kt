package com.example.ui

import com.example.data.remote.ApiSos

/** Zet de SOS-meldingen van de server om in [FamilySos]-items. */
private fun sosAlerts(alerts: List<ApiSos>, now: Long, selfId: String): List<FamilySos> =
    alerts.toFamilySos(now, selfId)
