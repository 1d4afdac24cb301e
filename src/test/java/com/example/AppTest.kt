package com.example

import android.content.Context
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.AppDatabase
import com.example.data.remote.ApiClient
import com.example.data.remote.CodeBody
import com.example.data.remote.InviteBody
import com.example.data.remote.NameBody
import com.example.data.remote.RegisterBody
import com.example.data.remote.SpotFamApi
import com.example.stub.StandInKeyStore
import com.example.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager
import java.security.Security
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base of the app's tests: MainActivity, started as the launcher starts it, against the stand-in
 * server of stubs/. The server is shared by the tests of one Robolectric sandbox, so each test
 * makes its own accounts. Before the app starts, as in a new process, the phone services of stubs/ are put in place:
 * this host's system Credential Manager service (Robolectric's never answers) is switched off, so
 * that androidx.credentials takes the stand-in provider that the manifest names, and the stand-in
 * Android Keystore is installed; and each test's view models get that test's Application.
 * [beforeStart] puts things on the phone before the app starts. The screen is phone-sized.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    @get:Rule(order = -2)
    val phone = object : ExternalResource() {
        override fun before() {
            // androidx.lifecycle keeps the first test's Application for every later AndroidViewModel.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            // A new process opens the app's database afresh; the sandbox keeps the last test's.
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            // FileProvider keeps the share roots of the first test's data directory.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            Security.addProvider(StandInKeyStore())
            beforeStart(ApplicationProvider.getApplicationContext())
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    open fun beforeStart(context: Context) {}

    /** Another user of the server, who acts through the app's own API client. */
    class Account(val name: String, val email: String, val password: String, token: String) {
        val api: SpotFamApi = ApiClient.create(server.baseUrl, { token })
        val id: Long = runBlocking { api.me().user.id }
    }

    fun account(name: String = "Lid"): Account {
        val email = "user${counter.incrementAndGet()}-${System.nanoTime()}@example.com"
        val password = "geheim-wachtwoord-1"
        val token = runBlocking {
            ApiClient.create(server.baseUrl, { null })
                .register(RegisterBody(name = name, email = email, password = password, privacyAccepted = true)).token
        }
        return Account(name, email, password, token)
    }

    /** A family with [head] at its head and the others approved into it as [role]. */
    fun family(head: Account, vararg members: Account, role: String = "PARENT"): String = runBlocking {
        head.api.createFamily(NameBody("Familie ${head.name}"))
        for (member in members) {
            val code = head.api.createInvite(InviteBody(role)).code
            member.api.join(CodeBody(code))
            head.api.approve(member.id, com.example.data.remote.ApproveBody(true))
        }
        "Familie ${head.name}"
    }

    /** Logs in through the login screen, as a user types it. */
    fun logIn(account: Account) {
        waitFor(hasTestTag("auth_email"))
        rule.onNodeWithTag("auth_email").performTextInput(account.email)
        rule.onNodeWithTag("auth_password").performTextInput(account.password)
        rule.onNodeWithTag("auth_submit").performScrollTo().performClick()
    }

    fun waitFor(text: String) = waitFor(hasText(text, substring = true))

    fun waitFor(matcher: androidx.compose.ui.test.SemanticsMatcher, timeoutMillis: Long = 10_000) =
        rule.waitUntil(timeoutMillis) {
            rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }

    companion object {
        private val counter = AtomicInteger()

        /** Started before the activity, so that BuildConfig.API_BASE_URL points at it. */
        val server: StubServer = StubServer().start().also { System.setProperty("spotfam.api", it.baseUrl) }
    }
}
