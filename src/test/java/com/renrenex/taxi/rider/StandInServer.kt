/*
 * Gives each test its own rider on the test server and a way to set or read that rider's server
 * state over HTTP. Constructing it stores a fresh token in the app's sign-in preferences and drops
 * any socket left over from an earlier test. control() then reaches per-token routes, and
 * waitFor() pumps the main looper until a condition holds, because socket replies arrive on
 * another thread.
 */
package com.renrenex.taxi.rider

import android.content.Context
import android.os.Looper
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * The stand-in server that .ci/run starts at the app's server address, seen from a test: a new
 * rider per test, and its control routes to play the other side.
 */
class StandInServer {
    /**
     * A random token per instance keeps each test's server state apart from every other test's.
     */
    val token = "test-" + UUID.randomUUID()

    /**
     * Signs the app in as this test's rider on its next start, and drops an earlier test's socket
     * so that waiting for a connection waits for this rider's.
     */
    init {
        // commit() writes synchronously, so the token is in place before the test builds an
        // activity that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sign_in", Context.MODE_PRIVATE)
            .edit().putString("token", token).commit()
        SocketNetworkDispatcher.instance.disconnect()
    }

    /**
     * Sends a POST with the JSON body when one is given and a plain GET otherwise, then returns
     * the response body as text.
     */
    fun control(route: String, body: String? = null): String {
        val address = RuntimeEnvironment.getApplication().getString(R.string.server_address)
        val connection = URL("$address/control/$token/$route").openConnection() as HttpURLConnection
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading the input stream is what sends the request; an error status makes
        // HttpURLConnection throw here instead of returning a body.
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /**
     * Parses the state route's reply, which the tests use to check what the app sent to the
     * server.
     */
    fun state() = JSONObject(control("state"))

    companion object {
        /** Runs the main looper until condition holds, as replies come from the socket's thread. */
        fun waitFor(condition: () -> Boolean) {
            // Polls for up to ten seconds, idling the main looper before each check so posted
            // callbacks run, and sleeps 20 ms between rounds.
            val end = System.currentTimeMillis() + 10000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                // Checked only after a failed condition, so the last idle still gets its chance
                // before the IllegalStateException is thrown.
                check(System.currentTimeMillis() < end) { "Timed out waiting" }
                Thread.sleep(20)
            }
        }
    }
}
