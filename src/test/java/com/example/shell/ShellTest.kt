package com.example.shell

import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import com.example.auth.PhoneTest
import com.example.data.remote.ApiClient
import com.example.data.remote.LoginBody
import com.example.data.remote.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Test

class ShellTest : PhoneTest() {
    lateinit var me: Account
    lateinit var familyName: String

    override fun beforeStart(context: Context) {
        org.robolectric.shadows.ShadowLog.stream = System.out
        me = account("Ada")
        familyName = family(me)
        val token = runBlocking { ApiClient.create(server.baseUrl, { null }).login(LoginBody(me.email, me.password)).token }
        TokenStore(context).save(token)
    }

    @Test
    fun opensOnTheMapWithTheFamilyAndFourTabs() {
        try { waitFor(familyName) } catch (e: Throwable) {
            println(rule.onRoot(useUnmergedTree = true).printToString()); throw e }
        rule.onNodeWithTag("nav_tab_map").assertIsSelected()
        for (tab in listOf("Kaart", "Familie", "Chat", "Veiligheid")) rule.onNodeWithText(tab).assertExists()
        rule.onNodeWithTag("nav_tab_safety").performClick()
        waitFor(hasTestTag("safety_screen"))
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(hasTestTag("map_sos_button"))
        rule.onNodeWithTag("nav_tab_map").assertIsSelected()
    }
}
