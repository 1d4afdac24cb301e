package com.example.ui

/** Het aantal ongelezen berichten: groep plus alle privégesprekken samen. */
private fun unreadChat(chat: Int, direct: Map<Long, Int>): Int =
    chat + direct.values.sum()
