/*
 * Checks which screen the rider app opens on start, depending on what the server reports about the
 * rider's current request. Each test first sets that request through a control route (or leaves it
 * unset), then builds the main activity and waits for either the map or a screen started for a
 * result. Screen contents are gathered by walking the visible view tree.
 */
package com.renrenex.taxi.rider

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.rider.activities.looking.LookingActivity
import com.renrenex.taxi.rider.activities.main.MainActivity
import com.renrenex.taxi.rider.activities.travel.TravelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Creating this per test signs the app in as a new rider with no request unless a test sets
     * one.
     */
    private val server = StandInServer()

    /** Also the README's start command: prints what the first screen shows. */
    @Test
    fun startWithoutRequestStaysOnTheMap() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandInServer.waitFor { SocketNetworkDispatcher.instance.socket?.connected() == true }
        StandInServer.waitFor { activity.mMap != null }
        // Gives a reply already under way time to land, then idles so its callback runs, before
        // asserting that no other screen was started.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        val shown = texts(activity.window.decorView)
        println("First screen (signed in as ${server.token}): " + shown.joinToString(" | "))
        assertTrue(shown.contains(activity.getString(R.string.set_pickup)))
    }

    /**
     * Walks only views that are shown, depth first, and collects their texts in layout order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> listOf()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // An empty TextView contributes its hint instead, and a view with neither text nor hint
        // contributes nothing.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        else -> listOf()
    }

    @Test
    fun startWithRequestUnderWayOpensTheTrip() {
        // A request that has started is expected to open the trip screen and to leave the same
        // status in the main activity's travel.
        server.control("request", """{"status": "Started"}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandInServer.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TravelActivity::class.java.name, started.intent.component!!.className)
        assertEquals(14, started.requestCode)
        assertEquals("Started", activity.travel!!.status.name)
    }

    @Test
    fun startWithPendingRequestOpensLooking() {
        // A request still in the Requested status opens the looking screen, with its own request
        // code.
        server.control("request", """{"status": "Requested"}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandInServer.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LookingActivity::class.java.name, started.intent.component!!.className)
        assertEquals(16, started.requestCode)
    }
}
