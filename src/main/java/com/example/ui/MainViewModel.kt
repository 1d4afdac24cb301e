package com.example.ui

import com.example.data.model.Member

/** Een lid zonder positie staat op (0, 0). */
private fun Member.hasPosition(): Boolean =
    latitude != 0.0 || longitude != 0.0
