/*
 * Drives the saved-places screen under Robolectric the way a rider reaches it: MainActivity starts
 * and connects, the drawer's favourites item fires an intent, and AddressesActivity is built from
 * that intent. Helpers read the list's rows as "title: address" strings, fill and confirm the
 * latest dialog, and read the places the server holds through server.state(). The tests check the
 * add, edit and delete round trip, a delete the server refuses, touch on an empty list, and the
 * alerts for failed saves and loads.
 */
package com.renrenex.taxi.rider

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renrenex.taxi.common.components.StatefulRecyclerView
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest
import com.renrenex.taxi.rider.activities.addresses.AddressesActivity
import com.renrenex.taxi.rider.activities.addresses.AddressesRefreshHandler
import com.renrenex.taxi.rider.activities.main.MainActivity
import com.renrenex.taxi.rider.networking.socket.DeleteAddress
import com.renrenex.taxi.rider.networking.socket.UpsertAddress
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Saved places, opened from the drawer's favourites item of a signed-in app.
 */
@RunWith(RobolectricTestRunner::class)
class AddressesTest {
    private val server = StandInServer()
    /**
     * Set by openFromDrawer; tests read main.mMap, so they must open the screen first.
     */
    private lateinit var main: MainActivity

    /** Starts the app, runs seed once it is connected, then picks favourites in the drawer. */
    private fun openFromDrawer(seed: () -> Unit = {}): AddressesActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both the socket and the map must be ready: a new place takes the map's camera centre as
        // its location, as favouritesListsAddsEditsAndDeletes checks.
        StandInServer.waitFor { SocketNetworkDispatcher.instance.socket?.connected() == true && main.mMap != null }
        // seed runs after connecting but before the screen opens, so the screen's first load
        // already sees what it sent.
        seed()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_item_favorites, 0)
        // nextStartedActivity is the intent the drawer item fired, so the screen gets the same
        // extras the app gives it.
        return Robolectric.buildActivity(AddressesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Sends a request as the app does, behind the screen's back, and waits for its reply. */
    private fun send(request: SocketRequest) {
        var done = false
        // The reply is not checked; done only marks that one came.
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params) { done = true }
        StandInServer.waitFor { done }
    }

    private fun rows(activity: AddressesActivity) = activity.binding.recyclerView.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(activity: AddressesActivity) = rows(activity).map {
        it.findViewById<TextView>(R.id.text_title).text.toString() + ": " + it.findViewById<TextView>(R.id.text_address).text
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Fills the open place dialog and presses Save. */
    private fun save(title: String, address: String) {
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.edit_title)!!.setText(title)
        dialog.findViewById<EditText>(R.id.edit_address)!!.setText(address)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun placesOnServer() = server.state().getJSONArray("addresses")

    @Test
    fun favouritesListsAddsEditsAndDeletes() {
        val activity = openFromDrawer()
        val list = activity.binding.recyclerView
        // Waiting for EMPTY first makes sure the first load has finished before anything is added.
        StandInServer.waitFor { list.state == StatefulRecyclerView.EMPTY }

        activity.binding.buttonAdd.performClick()
        save("Home", "1 Main St")
        StandInServer.waitFor { texts(activity) == listOf("Home: 1 Main St") }
        // The saved location is the camera centre, longitude as x and latitude as y, to within
        // 1e-9.
        val centre = main.mMap!!.cameraPosition.target
        val location = placesOnServer().getJSONObject(0).getJSONObject("location")
        assertEquals(centre.longitude, location.getDouble("x"), 1e-9)
        assertEquals(centre.latitude, location.getDouble("y"), 1e-9)

        rows(activity)[0].findViewById<View>(R.id.button_edit).performClick()
        assertEquals("1 Main St", latestDialog().findViewById<EditText>(R.id.edit_address)!!.text.toString())
        save("Work", "2 Side St")
        StandInServer.waitFor { texts(activity) == listOf("Work: 2 Side St") }
        // Still one place: the edit changed the existing record rather than adding one.
        assertEquals(1, placesOnServer().length())

        rows(activity)[0].findViewById<View>(R.id.button_delete).performClick()
        assertEquals(activity.getString(R.string.question_delete_address), message(latestDialog()))
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // waitFor { true } gives pending work one chance to run before the checks, so a delete
        // sent on cancel would show up here.
        StandInServer.waitFor { true }
        assertEquals(1, placesOnServer().length())
        assertEquals(listOf("Work: 2 Side St"), texts(activity))

        rows(activity)[0].findViewById<View>(R.id.button_delete).performClick()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandInServer.waitFor { list.state == StatefulRecyclerView.EMPTY }
        assertEquals(0, placesOnServer().length())
    }

    /** The server refuses the delete of a place that is already gone: no alert, the list reloads. */
    @Test
    fun refusedDeleteStillReloads() {
        val activity = openFromDrawer { send(UpsertAddress(Address(title = "Gym", address = "3 Hill Rd"))) }
        StandInServer.waitFor { texts(activity) == listOf("Gym: 3 Hill Rd") }
        // Deletes the place on the server while the screen still shows it, so the screen's own
        // delete is refused.
        send(DeleteAddress(placesOnServer().getJSONObject(0).getInt("id")))

        rows(activity)[0].findViewById<View>(R.id.button_delete).performClick()
        val asked = latestDialog()
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandInServer.waitFor { activity.binding.recyclerView.state == StatefulRecyclerView.EMPTY }
        // The confirm dialog is still the latest, so no alert followed the refusal.
        assertSame(asked, latestDialog())
    }

    /** A tap where the edit button is opens its dialog; after the last delete, the same tap opens nothing. */
    @Test
    fun emptyListTakesNoTouch() {
        val activity = openFromDrawer { send(UpsertAddress(Address(title = "Gym", address = "3 Hill Rd"))) }
        val list = activity.binding.recyclerView
        StandInServer.waitFor { texts(activity) == listOf("Gym: 3 Hill Rd") }
        val edit = rows(activity)[0].findViewById<View>(R.id.button_edit)
        // The edit button's bounds in the list's coordinates; its centre is where tap presses.
        val at = Rect().also { edit.getDrawingRect(it); list.offsetDescendantRectToMyCoords(edit, it) }
        // Down then up at the same point, sent through the list's dispatchTouchEvent so the list's
        // own touch handling decides which view gets it.
        val tap = {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.exactCenterX(), at.exactCenterY(), 0))
            StandInServer.waitFor { true }
        }
        tap()
        assertEquals("3 Hill Rd", latestDialog().findViewById<EditText>(R.id.edit_address)!!.text.toString())
        latestDialog().dismiss()
        rows(activity)[0].findViewById<View>(R.id.button_delete).performClick()
        val asked = latestDialog()
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandInServer.waitFor { list.state == StatefulRecyclerView.EMPTY }
        tap()
        // The same tap now opens nothing: the latest dialog is still the delete question.
        assertSame(asked, latestDialog())
    }

    /** A save that the server refuses, a list that cannot be fetched or read: each shows an alert. */
    @Test
    fun errorsAlert() {
        val activity = openFromDrawer()
        StandInServer.waitFor { activity.binding.recyclerView.state == StatefulRecyclerView.EMPTY }
        activity.binding.buttonAdd.performClick()
        // An empty address is refused by the server, and its message becomes the alert text.
        save("Nowhere", "")
        StandInServer.waitFor { message(latestDialog()) == "address is required" }

        SocketNetworkDispatcher.instance.disconnect()
        // Built with no intent while disconnected: the load fails, the alert shows the status
        // name, and the list stays in ROWS with no adapter.
        val offline = Robolectric.buildActivity(AddressesActivity::class.java).setup().get()
        StandInServer.waitFor { true }
        assertEquals(ErrorStatus.Networking.name, message(latestDialog()))
        assertEquals(StatefulRecyclerView.ROWS, offline.binding.recyclerView.state)
        assertEquals(null, offline.binding.recyclerView.adapter)

        for (body in listOf(JSONObject(), JSONArray("[\"not a place\"]"))) {
            val before = latestDialog()
            // Calls the refresh handler directly with a body that is not an array of places, first
            // an object and then an array holding a string; each gives FailedEncoding.
            AddressesRefreshHandler(offline)(RemoteResponse.createSuccess(body))
            StandInServer.waitFor { latestDialog() !== before }
            assertEquals(ErrorStatus.FailedEncoding.name, message(latestDialog()))
        }
    }
}
