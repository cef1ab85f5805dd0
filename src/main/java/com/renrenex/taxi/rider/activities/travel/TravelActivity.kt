/*
 * Builds the trip screen: tabs in a view pager, a slide-to-cancel and a verification button. It
 * then asks the server for the current request, with RequestRefreshCallback taking the reply.
 * refreshPage rebuilds the tabs from travel and driverLocation, and turns the cancel slide and the
 * verification button off once the trip has ended or is waiting for a review. While the screen is
 * in front, chat messages go to a snackbar handler.
 */
package com.renrenex.taxi.rider.activities.travel

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.GetCurrentRequestInfo
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.travel.fragments.TabInfoFragment
import com.renrenex.taxi.rider.activities.travel.fragments.TabReviewFragment
import com.renrenex.taxi.rider.databinding.ActivityTravelBinding
import com.renrenex.taxi.rider.networking.socket.EnableVerification

/**
 * The trip under way: its status and driver, the rider's verification code, cancel by slide, and
 * the review of the driver when the trip waits for it. Chat messages show while it is open.
 */
class TravelActivity : AppCompatActivity() {
    lateinit var binding: ActivityTravelBinding
    /**
     * Null until a reply sets it. While it is null, refreshPage does nothing and
     * updateTravelStatus throws.
     */
    var travel: Request? = null
    /**
     * While it is null, the driver tab shows the location as unknown.
     */
    var driverLocation: LatLng? = null
    var travelTabsViewPagerAdapter: TravelTabsViewPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTravelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        travelTabsViewPagerAdapter = TravelTabsViewPagerAdapter(supportFragmentManager)
        binding.viewPager.adapter = travelTabsViewPagerAdapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.slideCancel.setOnSlideCompleteListener(CancelSlideListener(this))
        binding.buttonVerification.setOnClickListener {
            val request = EnableVerification()
            SocketNetworkDispatcher.instance.dispatch(request.event, request.params, EnableVerificationResponseHandler(this))
        }
        val request = GetCurrentRequestInfo()
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, RequestRefreshCallback(this))
    }

    override fun onResume() {
        super.onResume()
        // Installed on each resume and removed on pause, so chat shows only while this screen is
        // in front. The dispatcher holds a single handler, so this replaces any other one.
        SocketNetworkDispatcher.instance.onNewMessage = ChatMessageSnackbarHandler(this)
    }

    override fun onPause() {
        // Cleared so the shared dispatcher holds no handler for this activity once it is paused.
        SocketNetworkDispatcher.instance.onNewMessage = null
        super.onPause()
    }

    fun updateTravelStatus(status: Request.Status) {
        // Only the stored status changes; refreshPage must be called to show it.
        travel!!.status = status
    }

    /** Shows the trip as it is now: its status, its driver and, while it waits for one, the review. */
    fun refreshPage() {
        val travel = travel ?: return
        val driver = driverLocation?.let { getString(R.string.driver_location, it.latitude, it.longitude) }
            ?: getString(R.string.driver_location_unknown)
        // The driver text is fixed here, while the status tab reads travel.status only when its
        // lambda runs.
        val pages = arrayListOf<Pair<String, () -> Fragment>>(
            getString(R.string.tab_status) to { TabInfoFragment.newInstance(travel.status.name) },
            getString(R.string.tab_driver) to { TabInfoFragment.newInstance(driver) }
        )
        // Example: WaitingForReview gives three tabs (status, driver and review); any other status
        // gives two.
        if (travel.status == Request.Status.WaitingForReview)
            pages.add(getString(R.string.tab_review) to { TabReviewFragment() })
        travelTabsViewPagerAdapter!!.setPages(pages)
        // Example: a Finished trip turns both controls off; a status outside these four leaves
        // them on.
        val running = travel.status !in arrayOf(
            Request.Status.RiderCanceled, Request.Status.DriverCanceled, Request.Status.WaitingForReview, Request.Status.Finished
        )
        binding.slideCancel.isEnabled = running
        binding.buttonVerification.isEnabled = running
    }
}
