/*
 * Walks the rider's main screen under Robolectric from a connected start to a ride request. route
 * moves the camera to each point and presses confirm, and fares waits for the bottom sheet to open
 * with the fare list. Rows of the service pager are found by the root_view id and tapped through
 * their RecyclerView, and bookLater answers the date and time dialogs in order. Results are read
 * from the views, the map, the activity's fields and server.state().
 */
package com.renrenex.taxi.rider

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.rider.activities.looking.LookingActivity
import com.renrenex.taxi.rider.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Fare estimate, book later and request, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class FareTest {
    private val server = StandInServer()
    /**
     * The midpoint of these two, 52.51 and 13.425, is where the camera should land once both are
     * set.
     */
    private val pickup = LatLng(52.52, 13.40)
    private val destination = LatLng(52.50, 13.45)

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // route needs both the socket and the map, since it moves the map camera.
        StandInServer.waitFor { SocketNetworkDispatcher.instance.socket?.connected() == true && activity.mMap != null }
        return activity
    }

    /** Sets pickup and destination at the map centre, each after moving the camera there. */
    private fun route(activity: MainActivity, vararg points: LatLng) {
        for (point in points) {
            activity.mMap!!.moveCamera(CameraUpdateFactory.newLatLng(point))
            activity.binding.buttonConfirmLocation.performClick()
        }
    }

    private fun fares(): MainActivity {
        val activity = start()
        route(activity, pickup, destination)
        // The fare list is ready once the bottom sheet is expanded.
        StandInServer.waitFor { activity.bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED }
        return activity
    }

    /**
     * Walks the tree depth first and keeps every view whose id is root_view, that is, each service
     * row of every page the pager has created.
     */
    private fun rows(view: View): List<View> = when {
        view.id == R.id.root_view -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> listOf()
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.text_title).text.toString()

    /** Taps the row of the service with this title, as the rider would. */
    private fun pick(activity: MainActivity, service: String) {
        // first throws NoSuchElementException when no created row has that title.
        val row = rows(activity.binding.serviceTypesViewPager).first { title(it) == service }
        // left and top are relative to the row's parent, the RecyclerView, which is why the events
        // go to that parent.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            (row.parent as RecyclerView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        assertEquals(service, activity.selectedService!!.title)
    }

    /**
     * Also fails the test unless the latest dialog is still showing.
     */
    private fun alert() = (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(it.isShowing) }

    private fun alertText() = alert().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Books later on day (days from today) at hour:minute through the date, then the time dialog. */
    private fun bookLater(activity: MainActivity, days: Int, hour: Int, minute: Int): Calendar {
        // Only the day is shifted here; hour and minute are set on the same Calendar at the end,
        // with seconds left as they are now.
        val at = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        activity.binding.buttonBookLater.performClick()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        date.updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH])
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the time dialog open after the date is confirmed; without it getLatestDialog
        // would still be the date dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(hour, minute)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return at.apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }
    }

    @Test
    fun faresShowInTabsOverTheRoute() {
        val activity = fares()
        val fare = server.state().getJSONObject("lastFare").getJSONArray("points")
        // Point 1 of the fare request is the destination, whose longitude 13.45 is sent as x.
        assertEquals(13.45, fare.getJSONObject(1).getDouble("x"), 0.0)
        val tabs = activity.binding.tabCategories
        assertEquals(listOf("Economy", "Premium"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val prices = rows(activity.binding.serviceTypesViewPager)
            .associate { title(it) to it.findViewById<TextView>(R.id.text_cost).text.toString() }
        assertEquals(mapOf("Compact" to "$8.57", "Sedan" to "$9.62~$12.83", "Lux" to "$17.24-$20.87",
            "Van" to "~$15.12", "Shuttle" to "-"), prices)
        val map = activity.mMap!!
        // Two markers, one at each end of the route, and one polyline that starts at pickup and
        // ends at destination.
        assertEquals(2, map.markers.size)
        assertEquals(listOf(pickup, destination), map.polylines.single().points.let { listOf(it.first(), it.last()) })
        // The camera centres on the midpoint: (52.52 + 52.50) / 2 = 52.51 and (13.40 + 13.45) / 2
        // = 13.425.
        assertEquals(52.51, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(13.425, map.cameraPosition.target.longitude, 1e-9)
        // After 1.5 seconds of looper time, the map's bottom padding equals the bottom sheet's
        // height.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS)
        assertEquals(activity.binding.bottomSheet.height, map.paddingBottom)
    }

    @Test
    fun fareErrorAlertsAndGoesBack() {
        val activity = start()
        // The same point twice is refused with an alert, and the screen resets to picking a
        // pickup, with no points, no markers and the sheet hidden.
        route(activity, pickup, pickup)
        StandInServer.waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("Pickup and destination are the same place", alertText())
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheetBehavior.state)
        assertTrue(activity.request.points.isEmpty() && activity.mMap!!.markers.isEmpty())
        assertEquals(activity.getString(R.string.set_pickup), activity.binding.buttonConfirmLocation.text)
        alert().dismiss()
        // Offline, the fare call fails with Networking and the points are cleared again.
        SocketNetworkDispatcher.instance.disconnect()
        route(activity, pickup, destination)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Networking", alertText())
        assertTrue(activity.request.points.isEmpty())
        assertEquals(View.VISIBLE, activity.binding.buttonConfirmLocation.visibility)
    }

    @Test
    fun bookingLaterRelabelsTheRequestButton() {
        val activity = fares()
        pick(activity, "Sedan")
        val at = bookLater(activity, 1, 10, 0)
        // Expected minutes from now, truncated by integer division; e.g. tomorrow 10:00 seen at
        // 09:30 today gives 1470. The tolerance of 1 covers truncation and the time that passes.
        val minutes = (at.timeInMillis - System.currentTimeMillis()) / 60000
        assertEquals(minutes.toDouble(), activity.minutesFromNow.toDouble(), 1.0)
        // The button label carries the date as day and short month in the default locale.
        val label = SimpleDateFormat("d MMM", Locale.getDefault()).format(at.time)
        assertEquals(activity.getString(R.string.book_later_button, label), activity.binding.buttonRequest.text)
        activity.binding.buttonRequest.performClick()
        StandInServer.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = server.state().getJSONObject("request")
        assertEquals("Booked", request.getString("status"))
        // The request sent to the server is Booked and carries the same minutes.
        assertEquals(activity.minutesFromNow, request.getInt("intervalMinutes"))
    }

    @Test
    fun bookingLaterRefusesPastTimesAndMinutesOffTheHour() {
        val activity = fares()
        pick(activity, "Compact")
        // Book later is off for Compact and on for Sedan.
        assertFalse(activity.binding.buttonBookLater.isEnabled)
        pick(activity, "Sedan")
        assertTrue(activity.binding.buttonBookLater.isEnabled)
        // Yesterday is refused as past; 10:30 tomorrow is refused as not on the hour, which also
        // resets the minutes and the button label.
        bookLater(activity, -1, 10, 0)
        assertEquals(activity.getString(R.string.time_is_past_now), alertText())
        alert().dismiss()
        activity.binding.tabCategories.getTabAt(1)!!.select()
        pick(activity, "Lux")
        bookLater(activity, 1, 10, 30)
        assertEquals(activity.getString(R.string.message_only_absolute_hour_booking), alertText())
        assertEquals(0, activity.minutesFromNow)
        assertEquals(activity.getString(R.string.request_ride), activity.binding.buttonRequest.text)
    }

    /** A pick in one tab drops the other tabs' picks: the one row that looks picked is the one sent. */
    @Test
    fun onePickAcrossTheTabs() {
        val activity = fares()
        pick(activity, "Sedan")
        activity.binding.tabCategories.getTabAt(1)!!.select()
        pick(activity, "Lux")
        activity.binding.tabCategories.getTabAt(0)!!.select()
        pick(activity, "Sedan")
        shadowOf(Looper.getMainLooper()).idle()
        // A fully opaque row is the picked one; after idling only Sedan is, although Lux was
        // picked in the other tab.
        assertEquals(listOf("Sedan"), rows(activity.binding.serviceTypesViewPager).filter { it.alpha == 1f }.map { title(it) })
    }

    /** A new pick drops an earlier booking: the request goes out for now. */
    @Test
    fun aNewPickDropsTheBooking() {
        val activity = fares()
        activity.binding.tabCategories.getTabAt(1)!!.select()
        pick(activity, "Lux")
        bookLater(activity, 2, 15, 0)
        activity.binding.tabCategories.getTabAt(0)!!.select()
        pick(activity, "Compact")
        assertEquals(activity.getString(R.string.request_ride), activity.binding.buttonRequest.text)
        activity.binding.buttonRequest.performClick()
        StandInServer.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = server.state().getJSONObject("request")
        // Status and minutes are joined so that one check covers both: the booking was dropped.
        assertEquals("Requested 0", request.getString("status") + " " + request.getInt("intervalMinutes"))
    }

    @Test
    fun requestOpensLookingWhichCancels() {
        val activity = fares()
        pick(activity, "Compact")
        activity.binding.buttonRequest.performClick()
        StandInServer.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LookingActivity::class.java.name, started.intent.component!!.className)
        // LookingActivity is opened for result with request code 16.
        assertEquals(16, started.requestCode)
        assertEquals("Requested", server.state().getJSONObject("request").getString("status"))
        // A fresh main screen with a request already on the server opens LookingActivity again
        // with the same code.
        val again = start()
        StandInServer.waitFor { shadowOf(again).peekNextStartedActivityForResult() != null }
        assertEquals(16, shadowOf(again).nextStartedActivityForResult.requestCode)
        // Built from the started intent; cancel finishes it and the server records RiderCanceled.
        val looking = Robolectric.buildActivity(LookingActivity::class.java, started.intent).setup().get()
        looking.findViewById<View>(R.id.button_cancel).performClick()
        StandInServer.waitFor { looking.isFinishing }
        assertEquals("RiderCanceled", server.state().getJSONObject("request").getString("status"))
    }

    @Test
    fun requestAndCancelFailuresAlert() {
        val activity = fares()
        // No request has been made, so cancelling is refused with an alert and the screen stays
        // open.
        val looking = Robolectric.buildActivity(LookingActivity::class.java).setup().get()
        looking.findViewById<View>(R.id.button_cancel).performClick()
        StandInServer.waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("No current request", alertText())
        assertFalse(looking.isFinishing)
        pick(activity, "Compact")
        // Offline, the request fails with Networking and no activity is started.
        SocketNetworkDispatcher.instance.disconnect()
        activity.binding.buttonRequest.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Networking", alertText())
        assertTrue(shadowOf(activity).nextStartedActivityForResult == null)
    }
}
