/*
 * Drives the rider's main screen. onCreate wires the buttons, hides the bottom sheet, adds the map
 * fragment and starts signIn, which logs in over HTTP off the main thread, opens the socket with
 * the returned token and asks for any current request. Each tap on confirm adds the map centre,
 * first as pickup and then as destination; the second point hides the button and sends
 * CalculateFare. The Request button sends the points, the selected service and minutesFromNow.
 * goBackFromServiceSelection resets all of this route state.
 */
package com.renrenex.taxi.rider.activities.main

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.location.Geocoder
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renrenex.taxi.common.location.MapHelper
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.models.Service
import com.renrenex.taxi.common.networking.socket.GetCurrentRequestInfo
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.signin.SignInStandIn
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.main.adapters.ServiceCategoryViewPagerAdapter
import com.renrenex.taxi.rider.databinding.ActivityMainBinding
import com.renrenex.taxi.rider.models.RequestDTO
import com.renrenex.taxi.rider.networking.http.Login
import com.renrenex.taxi.rider.networking.http.LoginResult
import com.renrenex.taxi.rider.networking.socket.CalculateFare
import com.renrenex.taxi.rider.networking.socket.RequestService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * The launcher: signs in, connects to the server and routes to a request under way; then the map
 * where the rider sets pickup and destination, sees the fares and asks for a ride.
 */
class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    /**
     * Created with the activity so the map fragment can be handed this same listener; it sets mMap
     * once the map is ready.
     */
    val mapReadyListener = MapReadyListener(this)
    /**
     * Null until MapReadyListener sets it. Most callers skip on null, but showCurvedPolyline uses
     * !! and throws if it is still null.
     */
    var mMap: GoogleMap? = null
    var driverMarkers: ArrayList<Marker>? = ArrayList()

    /** The request under way, if the server has one. */
    var travel: Request? = null

    /** The ride being put together: pickup then destination, each with its marker. */
    var request = Request()
    /**
     * One marker per entry in request.points, added in the same order.
     */
    val markers = ArrayList<Marker>()
    var serviceCategoryViewPagerAdapter: ServiceCategoryViewPagerAdapter? = null
    /**
     * Set by the service carousel's selection. The request button reads it with !!, and the
     * carousel enables that button only while it is non-null.
     */
    var selectedService: Service? = null
    /**
     * Sent with the ride request; it is reset to 0 whenever the service pick changes or the route
     * is dropped.
     */
    var minutesFromNow = 0

    /** Centres the route above the bottom sheet once the sheet has opened. */
    val FinalDestinationRunnable = Runnable {
        mMap?.let {
            // The bottom padding is the sheet's measured height, so centring fits the points into
            // the map area above the sheet. This only works once the sheet has laid out; before
            // that, its height is not yet the real one.
            it.setPadding(0, 100, 0, binding.bottomSheet.height)
            MapHelper.centerLatLngsInMap(it, request.points, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.navigationView.setNavigationItemSelectedListener(NavigationItemListener(this))
        binding.searchView.setOnMenuItemClickListener(MenuItemListener(this))
        binding.searchView.attachNavigationDrawerToMenuButton(binding.drawerLayout)
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
        // The sheet starts hidden; onBackPressed reads this state to decide whether there is a
        // route to drop.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        binding.buttonConfirmLocation.setOnClickListener { addPointAtCenter() }
        binding.buttonBookLater.setOnClickListener {
            val now = Calendar.getInstance()
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the picker
            // opens on today.
            DatePickerDialog(this, SelectTimeDateSetListener(this), now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH]).show()
        }
        binding.buttonRequest.setOnClickListener {
            // selectedService!! throws if the button is tapped with no service picked; the
            // carousel and goBackFromServiceSelection keep the button disabled in that case.
            val service = RequestService(RequestDTO(request.points, selectedService!!.id, minutesFromNow))
            SocketNetworkDispatcher.instance.dispatch(service.event, service.params, ConfirmServiceResponseHandler(this))
        }
        val mapFragment = SupportMapFragment.newInstance()
        // commitNow attaches the fragment synchronously, so getMapAsync below runs on a fragment
        // already in its container.
        supportFragmentManager.beginTransaction().replace(R.id.map_container, mapFragment).commitNow()
        mapFragment.getMapAsync(mapReadyListener)
        signIn()
    }

    private fun signIn() {
        val address = getString(R.string.server_address)
        val token = SignInStandIn.getToken(this)
        // Launched on Main so the result can touch views and the dispatcher; only the HTTP call
        // itself moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            val login = withContext(Dispatchers.IO) { Login(token).execute(address, LoginResult::class.java) }
            when (login) {
                is RemoteResponse.Success -> SocketNetworkDispatcher.instance.connect(address, login.body.token) {
                    val current = GetCurrentRequestInfo()
                    SocketNetworkDispatcher.instance.dispatch(current.event, current.params, RefreshRequestCallback(this@MainActivity))
                }
                is RemoteResponse.Error -> login.error.showAlert(this@MainActivity)
            }
        }
    }

    /** Puts the address of latLng in the search bar. */
    suspend fun getAddress(latLng: LatLng) {
        // Geocoding is blocking I/O, so it runs on Dispatchers.IO; at most one result is
        // requested.
        val found = withContext(Dispatchers.IO) {
            Geocoder(this@MainActivity).getFromLocation(latLng.latitude, latLng.longitude, 1)
        }
        // With no result (null or an empty list), or no first address line, the search text is
        // left as it is.
        found?.firstOrNull()?.getAddressLine(0)?.let { binding.searchText.setText(it) }
    }

    /** Sets pickup, then destination, at the map's centre; with both, asks for the fares. */
    private fun addPointAtCenter() {
        val map = mMap ?: return
        // The point is the camera target, which is the map's centre, not a tapped position.
        val point = map.cameraPosition.target
        request.points.add(point)
        markers.add(map.addMarker(MarkerOptions().position(point)))
        // Example: the first tap leaves one point, so the button is only relabelled to set the
        // destination. The second tap makes two points and goes on to the fare request.
        if (request.points.size < 2) {
            binding.buttonConfirmLocation.setText(R.string.set_destination)
            return
        }
        // Hiding the button stops further taps, so the route stays at two points while the fares
        // are fetched.
        binding.buttonConfirmLocation.visibility = View.GONE
        val fare = CalculateFare(request.points)
        SocketNetworkDispatcher.instance.dispatch(fare.event, fare.params, FinalDestinationResponseHandler(this))
    }

    /** Draws a line bent to one side between two points. */
    fun showCurvedPolyline(from: LatLng, to: LatLng) {
        val options = PolylineOptions().width(8f).color(Color.DKGRAY)
        val bend = 0.2
        // The control point is the midpoint moved sideways by 0.2 of the from-to offset turned a
        // quarter-turn, so the bend grows with the distance. Example: from (0,0) to (0,10) gives
        // controlLat 0 − 10·0.2 = −2 and controlLng 5 + 0 = 5.
        val controlLat = (from.latitude + to.latitude) / 2 - (to.longitude - from.longitude) * bend
        val controlLng = (from.longitude + to.longitude) / 2 + (to.latitude - from.latitude) * bend
        // Takes 21 samples of the quadratic Bézier curve u²·from + 2ut·control + t²·to at t = 0,
        // 0.05 … 1. At t = 0 and t = 1 the curve gives exactly from and to, so the line meets both
        // points.
        for (step in 0..20) {
            val t = step / 20.0
            val u = 1 - t
            options.add(LatLng(
                u * u * from.latitude + 2 * u * t * controlLat + t * t * to.latitude,
                u * u * from.longitude + 2 * u * t * controlLng + t * t * to.longitude
            ))
        }
        mMap!!.addPolyline(options)
    }

    /** Drops the route and the fares, back to choosing a pickup. */
    fun goBackFromServiceSelection() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // Clearing the map also removes the route line and every marker, so markers is emptied
        // next to match.
        mMap?.clear()
        mMap?.setPadding(0, 0, 0, 0)
        markers.clear()
        // A new Request is assigned rather than its points being cleared. FinalDestinationRunnable
        // reads request when it runs, so it then sees the empty one.
        request = Request()
        selectedService = null
        minutesFromNow = 0
        binding.buttonRequest.setText(R.string.request_ride)
        binding.buttonRequest.isEnabled = false
        binding.buttonBookLater.isEnabled = false
        binding.buttonConfirmLocation.setText(R.string.set_pickup)
        binding.buttonConfirmLocation.visibility = View.VISIBLE
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first undoes a route in progress: with the sheet showing or any point set, it
        // resets instead of leaving. Only when nothing is chosen does it close the screen.
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN || request.points.isNotEmpty())
            goBackFromServiceSelection()
        else
            super.onBackPressed()
    }

    fun displaySpeechRecognizer() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // The recognised text comes back through onActivityResult under SPEECH_REQUEST_CODE.
        startActivityForResult(intent, SPEECH_REQUEST_CODE)
    }

    fun gotoCurrentLocation() {
        // lastLocation can succeed with null when no fix is known; that case shows a message
        // instead of moving the camera.
        LocationServices.getFusedLocationProviderClient(this).lastLocation
            .addOnSuccessListener { location ->
                if (location == null) {
                    MaterialAlertDialogBuilder(this)
                        .setMessage(R.string.message_location_unknown)
                        .setPositiveButton(R.string.ok, GotoCurrentLocationClickListener)
                        .show()
                } else {
                    // newLatLng moves only the centre and keeps the current zoom.
                    mMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
                }
            }
            .addOnFailureListener(GotoCurrentLocationFailureListener)
    }

    fun logout() {
        // The socket is closed before the sign-in is dropped; finish then closes the screen.
        SocketNetworkDispatcher.instance.disconnect()
        SignInStandIn.signOut(this)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only the first recognition result is used. A cancelled or empty result leaves the
            // search text unchanged.
            data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let {
                binding.searchText.setText(it)
            }
        }
    }

    companion object {
        /**
         * Any value works here, as long as displaySpeechRecognizer and onActivityResult use the
         * same one.
         */
        private const val SPEECH_REQUEST_CODE = 10
    }
}
