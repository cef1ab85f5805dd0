/*
 * Tests the rider's trip screen against a live server: status display, slide-to-cancel, the
 * verification code, reviews and chat. open() seeds the rider's request on the server, starts the
 * main activity, takes the trip intent it launches and builds TravelActivity from that intent.
 * Later server changes come through control routes while the screen is open, and results are read
 * back both from the views and from the server's state.
 */
package com.renrenex.taxi.rider

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.renrenex.taxi.common.activities.chat.ChatActivity
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.rider.activities.main.MainActivity
import com.renrenex.taxi.rider.activities.travel.TravelActivity
import com.renrenex.taxi.rider.activities.travel.fragments.TabReviewFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TravelTest {
    private val server = StandInServer()

    /** Starts the app with the rider's request in status (none if null), then the trip screen it opens. */
    private fun open(status: String?): TravelActivity {
        // The request carries a driver location with x as longitude and y as latitude, so the
        // screen is expected to show 52.5 and 13.4 in that order.
        status?.let { server.control("request", """{"status": "$it", "driverLocation": {"x": 13.4, "y": 52.5}}""") }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandInServer.waitFor { SocketNetworkDispatcher.instance.socket?.connected() == true }
        // With no request the main activity starts no trip screen, so an explicit intent is built
        // instead; otherwise the intent the main activity launched is reused.
        val intent = if (status == null) Intent(main, TravelActivity::class.java) else {
            StandInServer.waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
            shadowOf(main).nextStartedActivityForResult.intent
        }
        val activity = Robolectric.buildActivity(TravelActivity::class.java, intent).setup().get()
        // Waits until the trip screen has loaded its request from the server.
        if (status != null) StandInServer.waitFor { activity.travel != null }
        return activity
    }

    /**
     * Unlike StartTest's version, this one also collects texts of hidden views and keeps empty
     * strings.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> listOf()
    }

    /**
     * Returns null when no dialog exists or the latest one has no message view.
     */
    private fun alert() = (ShadowDialog.getLatestDialog() as AlertDialog?)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun slide(activity: TravelActivity) {
        val view = activity.binding.slideCancel
        val now = SystemClock.uptimeMillis()
        val y = view.height / 2f
        // A down at the left edge, a move to the full width and an up there, all with the same
        // timestamp, make one complete slide across the control.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to view.width.toFloat(), MotionEvent.ACTION_UP to view.width.toFloat()))
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun tripShowsItsStatusAndDriver() {
        val activity = open("Started")
        val shown = texts(activity.binding.root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Started", activity.getString(R.string.driver_location, 52.5, 13.4))))
        // A trip that has started shows two tabs.
        assertEquals(2, activity.travelTabsViewPagerAdapter!!.count)
    }

    @Test
    fun slideCancelsTheTrip() {
        val activity = open("Started")
        slide(activity)
        StandInServer.waitFor { activity.travel!!.status == Request.Status.RiderCanceled }
        // Checks both sides: the server's request and the screen's status after the slide.
        assertEquals("RiderCanceled", server.state().getJSONObject("request").getString("status"))
        assertTrue(texts(activity.binding.root).contains("RiderCanceled"))
        // The slider is disabled after the cancel so it cannot send a second one.
        assertFalse(activity.binding.slideCancel.isEnabled)
    }

    @Test
    fun verificationShowsTheServersCode() {
        val activity = open("Arrived")
        activity.binding.buttonVerification.performClick()
        StandInServer.waitFor { alert() != null }
        // The alert must show the code the server generated for this rider, read back from its
        // state.
        val code = server.state().getInt("verificationCode")
        assertEquals(activity.getString(R.string.confirmation_code_message, code), alert())
    }

    @Test
    fun cancelAndVerificationOfAnEndedTripAlertTheServersError() {
        val activity = open("Started")
        // Ends the request on the server behind the app's back, so the cancel and the verification
        // both get the server's error while the screen still believes the trip has started.
        server.control("request", """{"status": "Finished"}""")
        slide(activity)
        StandInServer.waitFor { alert() != null }
        assertEquals("No current request", alert())
        ShadowDialog.getLatestDialog().dismiss()
        activity.binding.buttonVerification.performClick()
        StandInServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("No current request", alert())
        // A refused cancel leaves the local status unchanged.
        assertEquals(Request.Status.Started, activity.travel!!.status)
    }

    private fun sendReview(activity: TravelActivity) {
        // The third page is the review tab, which only exists while a review is awaited.
        activity.binding.viewPager.currentItem = 2
        // Waits for the fragment to be resumed, because the pager creates and resumes its pages
        // later than this call.
        StandInServer.waitFor { activity.supportFragmentManager.fragments.any { it is TabReviewFragment && it.isResumed } }
        val fragment = activity.supportFragmentManager.fragments.first { it is TabReviewFragment } as TabReviewFragment
        fragment.binding.ratingBar.rating = 4f
        fragment.binding.reviewText.setText("Kind driver")
        fragment.binding.buttonSaveReview.performClick()
    }

    @Test
    fun reviewWhileWaitingFinishesTheTrip() {
        val activity = open("WaitingForReview")
        // Waiting for a review adds a third tab to the usual two.
        assertEquals(3, activity.travelTabsViewPagerAdapter!!.count)
        sendReview(activity)
        StandInServer.waitFor { activity.travel!!.status == Request.Status.Finished }
        val state = server.state()
        assertEquals("Finished", state.getJSONObject("request").getString("status"))
        val review = state.getJSONArray("reviews").getJSONObject(0)
        // The rating of 4 set in sendReview reaches the server as score 80, together with the
        // text.
        assertEquals(80 to "Kind driver", review.getInt("score") to review.getString("review"))
        // Once the trip is finished, the review tab is gone and two tabs remain.
        assertEquals(2, activity.travelTabsViewPagerAdapter!!.count)
    }

    @Test
    fun reviewOfATripNoLongerWaitingShowsReviewSentAndDropsTheTab() {
        val activity = open("WaitingForReview")
        // Moves the screen to Finished locally while the server still waits for the review, so
        // sending it takes the branch for a trip that is no longer waiting.
        activity.updateTravelStatus(Request.Status.Finished)
        sendReview(activity)
        StandInServer.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.message_review_sent), ShadowToast.getTextOfLatestToast())
        assertEquals(2, activity.travelTabsViewPagerAdapter!!.count)
        // The tab count falls back to two, and the selection returns to the first tab.
        assertEquals(0, activity.binding.tabLayout.selectedTabPosition)
    }

    @Test
    fun reviewWithoutConnectionAlerts() {
        val activity = open("WaitingForReview")
        SocketNetworkDispatcher.instance.disconnect()
        sendReview(activity)
        StandInServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Networking", alert())
        // A review that fails to send leaves the trip waiting for review.
        assertEquals(Request.Status.WaitingForReview, activity.travel!!.status)
    }

    @Test
    fun chatMessageShowsASnackbarThatOpensTheChat() {
        val activity = open("Started")
        // The server's reply reports how many connections received the message; exactly one, this
        // rider's, is expected.
        assertEquals(1, JSONObject(server.control("chat", """{"content": "I am outside"}""")).getInt("delivered"))
        var snackbar: Snackbar.SnackbarLayout? = null
        StandInServer.waitFor {
            snackbar = findSnackbar(activity.window.decorView)
            snackbar != null
        }
        // The snackbar carries the message text, and its action opens the chat screen for the
        // rider app.
        assertTrue(texts(snackbar!!).contains("I am outside"))
        snackbar!!.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        assertEquals("rider", started.getStringExtra("app"))
    }

    /**
     * Searches depth first and returns the first snackbar layout found, or null.
     */
    private fun findSnackbar(view: View): Snackbar.SnackbarLayout? = when (view) {
        is Snackbar.SnackbarLayout -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findSnackbar(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun refreshErrorClosesTheTrip() {
        val activity = open(null)
        // With no request on the server, the trip screen closes itself.
        StandInServer.waitFor { activity.isFinishing }
        SocketNetworkDispatcher.instance.disconnect()
        // Built with no intent and no connection, the screen is still expected to close when its
        // refresh fails.
        val offline = Robolectric.buildActivity(TravelActivity::class.java).setup().get()
        StandInServer.waitFor { offline.isFinishing }
    }
}
