package com.example.screens

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

class ExperimentTest : TabTest() {
    @Test
    fun exp() {
        val me = account("Dirk")
        family(me)
        openTab(me, "family")
        rule.waitForIdle()
        println("IDLE-1 ok")
        rule.onNodeWithContentDescription("Account").performClick()
        rule.waitForIdle()
        println("IDLE-2 ok")
        rule.onNodeWithTag("account_close").performClick()
        rule.waitForIdle()
        println("IDLE-3 ok")
        clickIn("family_screen", "logout")
        rule.waitForIdle()
        println("IDLE-4 ok")
    }
}
