/*
 * Drives the rider's main map screen under Robolectric against a live server reached through
 * StandInServer, with the platform Geocoder replaced so that every point gets a predictable name.
 * Each test builds the activity in start(), waits until the socket is connected and the map
 * exists, and then acts through small helpers: moving the camera, tapping search-bar menu items or
 * drawer items, and idling the main looper. The checks read the screen, the map's markers and
 * camera, toasts, dialogs and the activities started next. Server-side state is set through
 * control routes before the app acts, so the order of calls matters.
 */
package com.renrenex.taxi.rider

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Address as GeoAddress
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.arlib.floatingsearchview.util.view.MenuView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.renrenex.taxi.common.activities.chargeAccount.ChargeAccountActivity
import com.renrenex.taxi.common.activities.transactions.TransactionsActivity
import com.renrenex.taxi.common.activities.travels.TravelsActivity
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.rider.activities.about.AboutActivity
import com.renrenex.taxi.rider.activities.addresses.AddressesActivity
import com.renrenex.taxi.rider.activities.coupon.CouponActivity
import com.renrenex.taxi.rider.activities.main.MainActivity
import com.renrenex.taxi.rider.activities.profile.ProfileActivity
import com.renrenex.taxi.rider.activities.promotions.PromotionsActivity
import com.renrenex.taxi.rider.networking.socket.UpsertAddress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainScreenTest.NamedPointGeocoder::class])
class MainScreenTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets a fresh rider token and a
     * dropped socket before start() runs.
     */
    private val server = StandInServer()
    private lateinit var activity: MainActivity

    /** Names every point after its coordinates, as a geocoder would give its street. */
    @Implements(Geocoder::class)
    class NamedPointGeocoder {
        /**
         * Ignores maxResults and always returns exactly one address, whose first line is name() of
         * the queried point, so the search text can be compared with name() directly.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<GeoAddress> =
            listOf(GeoAddress(Locale.US).apply { setAddressLine(0, name(LatLng(latitude, longitude))) })
    }

    @Before
    fun start() {
        // setup() runs the activity through its creation lifecycle, which signs in with the token
        // StandInServer stored and opens the socket.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both conditions are needed because every helper and test dereferences mMap with !!, and
        // server replies only arrive once the socket is up.
        StandInServer.waitFor { SocketNetworkDispatcher.instance.socket?.connected() == true && activity.mMap != null }
    }

    private fun moveCamera(to: LatLng) = activity.mMap!!.moveCamera(CameraUpdateFactory.newLatLng(to))

    /**
     * Taps a FloatingSearchView action by menu id; first() throws if the item is not among the
     * currently shown menu items.
     */
    private fun searchMenu(id: Int) {
        val menu = activity.binding.searchView.findViewById<MenuView>(com.arlib.floatingsearchview.R.id.menu_view)
        menu.currentMenuItems.first { it.itemId == id }.invoke()
    }

    /**
     * Goes through the menu's identifier action, so the activity's navigation handler runs as if
     * the item had been tapped.
     */
    private fun drawer(id: Int) = activity.binding.navigationView.menu.performIdentifierAction(id, 0)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Reads the body text of the newest AlertDialog and fails with a null-pointer error if that
     * dialog has no message view.
     */
    private fun message() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Uses the server's point shape, x for longitude and y for latitude, so LatLng(52.521, 13.401)
     * becomes {"x": 13.401, "y": 52.521}.
     */
    private fun point(p: LatLng) = """{"x": ${p.longitude}, "y": ${p.latitude}}"""

    @Test
    fun cameraSettleShowsAddressAndTheDriversNearTheCentre() {
        val here = LatLng(52.52, 13.40)
        val there = LatLng(48.85, 2.35)
        val drivers = listOf(LatLng(52.521, 13.401), LatLng(52.50, 13.41), LatLng(48.851, 2.351))
        // Of the three drivers, two are close to here and one is close to there, so each camera
        // move is expected to show a different subset.
        server.control("drivers", drivers.joinToString(",", "[", "]") { point(it) })
        moveCamera(here)
        // Waits on the marker count because the driver list comes back on the socket's thread
        // after the camera settles.
        StandInServer.waitFor { activity.driverMarkers!!.size == 2 }
        assertEquals(name(here), activity.binding.searchText.text.toString())
        // The map's markers are expected to be exactly the driver markers, in the order the server
        // listed them.
        assertEquals(drivers.take(2), activity.mMap!!.markers.map { it.position })
        moveCamera(there)
        StandInServer.waitFor { activity.driverMarkers!!.size == 1 }
        assertEquals(name(there), activity.binding.searchText.text.toString())
        assertEquals(listOf(drivers[2]), activity.mMap!!.markers.map { it.position })
    }

    @Test
    fun favoritesWarnWhenNoneAndMoveTheCameraToThePickedOne() {
        searchMenu(R.id.action_favorites)
        StandInServer.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.warning_no_favorite_place), ShadowToast.getTextOfLatestToast())
        val places = listOf(Address(title = "Home", address = "1 Home St", location = LatLng(40.0, 20.0)),
            Address(title = "Work", address = "2 Work Ave", location = LatLng(41.0, 21.0)))
        var saved = 0
        // Saves both addresses straight through the dispatcher rather than the UI and counts the
        // callbacks, so the next favourites tap finds two stored places.
        places.forEach { UpsertAddress(it).let { u -> SocketNetworkDispatcher.instance.dispatch(u.event, u.params) { saved++ } } }
        StandInServer.waitFor { saved == 2 }
        searchMenu(R.id.action_favorites)
        StandInServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = latestDialog().listView
        // The dialog lists the address lines in save order, not the titles.
        assertEquals(places.map { it.address }, (0 until list.count).map { list.adapter.getItem(it) })
        list.performItemClick(list.getChildAt(1), 1, 1)
        assertEquals(places[1].location, activity.mMap!!.cameraPosition.target)
        // After a favourite is picked, the search text shows its stored address line rather than
        // the geocoder's name for the point.
        assertEquals("2 Work Ave", activity.binding.searchText.text.toString())
    }

    @Test
    fun voiceSearchFillsTheSearchText() {
        searchMenu(R.id.action_voice_rec)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        assertEquals(10, started.requestCode)
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Central Station"))
        // Feeds the recognizer result back as though speech recognition had returned it; the first
        // entry of EXTRA_RESULTS is expected in the search text.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        assertEquals("Central Station", activity.binding.searchText.text.toString())
    }

    @Test
    fun currentLocationMovesTheCameraOrSaysItIsUnknown() {
        searchMenu(R.id.action_location)
        // Idling lets the posted dialog appear before its message is read.
        idle()
        assertEquals(activity.getString(R.string.message_location_unknown), message())
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.68; longitude = 139.69 }
        // Once the GPS provider has a last known location, the same action moves the camera there
        // instead of showing the dialog.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        searchMenu(R.id.action_location)
        idle()
        assertEquals(LatLng(35.68, 139.69), activity.mMap!!.cameraPosition.target)
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        // The camera target set here is what the favourites screen is expected to receive as
        // currentLocation.
        moveCamera(LatLng(10.0, 20.0))
        val screens = mapOf(R.id.nav_item_about to AboutActivity::class.java, R.id.nav_item_coupons to CouponActivity::class.java,
            R.id.nav_item_promotions to PromotionsActivity::class.java, R.id.nav_item_transactions to TransactionsActivity::class.java,
            R.id.nav_item_travels to TravelsActivity::class.java, R.id.nav_item_favorites to AddressesActivity::class.java)
        for ((id, screen) in screens) {
            drawer(id)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // Each plain screen is started once to check that its title matches the drawer item's
            // title; the addresses screen instead carries the current location as [latitude,
            // longitude].
            if (screen != AddressesActivity::class.java)
                assertEquals(activity.binding.navigationView.menu.findItem(id).title,
                    Robolectric.buildActivity(screen, started).setup().get().title)
            else
                assertArrayEquals(doubleArrayOf(10.0, 20.0), started.getDoubleArrayExtra("currentLocation"), 0.0)
        }
        // These two screens are started for a result, with the request codes the test asserts.
        for ((id, screen, code) in listOf(Triple(R.id.nav_item_charge_account, ChargeAccountActivity::class.java, 12),
                Triple(R.id.nav_item_profile, ProfileActivity::class.java, 11))) {
            drawer(id)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(screen.name, started.intent.component!!.className)
            assertEquals(code, started.requestCode)
        }
        // An item with an id the activity does not handle is expected to show its own title as a
        // toast.
        val other = activity.binding.navigationView.menu.add(0, View.generateViewId(), 0, "Help")
        drawer(other.itemId)
        assertEquals("Help", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exitAsksThenLogsOutOnOk() {
        drawer(R.id.nav_item_exit)
        var dialog = latestDialog()
        assertEquals(activity.getString(R.string.message_logout), message())
        // Cancelling must leave the activity open and the socket connected.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
        assertTrue(SocketNetworkDispatcher.instance.socket!!.connected())
        drawer(R.id.nav_item_exit)
        dialog = latestDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        // After confirming, the socket is gone and the stored token is cleared, so a later start
        // would not sign in.
        assertNull(SocketNetworkDispatcher.instance.socket)
        assertNull(activity.getSharedPreferences("sign_in", Context.MODE_PRIVATE).getString("token", null))
    }

    @Test
    fun driversAndFavoritesAlertWithoutConnection() {
        // Dropping the socket first makes both the driver lookup from the camera move and the
        // favourites request fail, and each failure is shown as a "Networking" dialog.
        SocketNetworkDispatcher.instance.disconnect()
        moveCamera(LatLng(1.0, 2.0))
        StandInServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Networking", message())
        latestDialog().dismiss()
        searchMenu(R.id.action_favorites)
        StandInServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Networking", message())
    }

    companion object {
        /**
         * Formats with Locale.US and three decimals, so LatLng(52.52, 13.40) gives "Street at
         * 52.520, 13.400".
         */
        fun name(p: LatLng) = "Street at %.3f, %.3f".format(Locale.US, p.latitude, p.longitude)
    }
}
