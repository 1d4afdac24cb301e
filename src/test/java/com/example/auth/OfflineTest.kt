/*
 * Before the app starts, saves the token of a child who joined a family but is not yet approved,
 * notes the server's port and stops the server. The test then waits for the offline screen,
 * restarts the server on that port and retries into the waiting-for-approval screen.
 */
package com.example.auth

import android.content.Context
import com.example.data.remote.ApiClient
import com.example.data.remote.CodeBody
import com.example.data.remote.InviteBody
import com.example.data.remote.LoginBody
import com.example.data.remote.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** A saved session while the server can't be reached: the offline screen, then a retry. */
class OfflineTest : PhoneTest() {
    private var port = 0

    override fun beforeStart(context: Context) {
        val head = account("Hoofd")
        family(head)
        val me = account("Eva")
        runBlocking { me.api.join(CodeBody(head.api.createInvite(InviteBody("CHILD")).code)) }
        val token = runBlocking { ApiClient.create(server.baseUrl, { null }).login(LoginBody(me.email, me.password)).token }
        TokenStore(context).save(token)
        port = server.baseUrl.substringAfterLast(':').substringBefore('/').toInt()
        server.stop()
    }

    @Test
    fun offlineScreenThenRetryOnceTheServerIsBack() {
        try {
            waitFor("Geen verbinding")
        } finally {
            // Runs even when the wait fails, so the shared server is back for later tests.
            server.start(port)
        }
        tapText("Opnieuw proberen")
        waitFor("Wachten op goedkeuring")
    }
}
