/*
 * Shows one category's services as a horizontal list, priced from the distance, duration and
 * currency in its arguments. newInstance packs these arguments, with the services as JSON. A
 * SelectionTracker allows a single pick per list. Its observer makes the pick the activity's
 * selectedService, clears the picks in sibling carousels, resets minutesFromNow and sets the
 * Request and Book later buttons. The adapter is given the same tracker, so binding can draw which
 * row is picked.
 */
package com.renrenex.taxi.rider.activities.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StableIdKeyProvider
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.renrenex.taxi.common.components.BaseFragment
import com.renrenex.taxi.common.models.Service
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.main.MainActivity
import com.renrenex.taxi.rider.activities.main.adapters.ServicesListAdapter
import com.squareup.moshi.Types

/**
 * One category's services in a row, priced for the route; picking one makes it the main screen's
 * selected service.
 */
class ServiceCarousalFragment : BaseFragment() {
    /**
     * Kept so sibling carousels can clear this list's pick; null until onCreateView builds it.
     */
    private var tracker: SelectionTracker<Long>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = requireArguments()
        // The services are decoded from the JSON string that newInstance stored. The !! throw if
        // the argument is missing or decodes to null, so the fragment must be created through
        // newInstance.
        val services = servicesAdapter.fromJson(arguments.getString(SERVICES)!!)!!
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = ServicesListAdapter(services, arguments.getInt(DISTANCE), arguments.getInt(DURATION), arguments.getString(CURRENCY)!!)
        recyclerView.adapter = adapter
        // A row is rebound in place, so the picked look that bind sets is not faded over.
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The selection keys are the adapter's stable ids, and the observer compares them with
        // Service.id. The adapter must therefore report stable ids equal to each service's id.
        val tracker = SelectionTracker.Builder(
            "services",
            recyclerView,
            StableIdKeyProvider(recyclerView),
            object : ItemDetailsLookup<Long>() {
                // A touch that lands on no row yields null, so no item is picked by it.
                override fun getItemDetails(e: MotionEvent) = recyclerView.findChildViewUnder(e.x, e.y)?.let {
                    (recyclerView.getChildViewHolder(it) as ServicesListAdapter.ViewHolder).getItemDetails()
                }
            },
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(SelectionPredicates.createSelectSingleAnything()).build()
        adapter.tracker = tracker
        this.tracker = tracker
        tracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                val activity = requireActivity() as MainActivity
                // Example: services with ids 3 and 7 and key 7 selected give the service with id
                // 7. After clearSelection no key matches, so service is null.
                val service = services.firstOrNull { tracker.isSelected(it.id) }
                // One pick across the tabs: a pick here first drops the other tabs' picks.
                if (service != null) activity.supportFragmentManager.fragments
                    .forEach { if (it !== this@ServiceCarousalFragment) (it as? ServiceCarousalFragment)?.tracker?.clearSelection() }
                // This comes after the clearing on purpose. Each cleared sibling's observer sets
                // selectedService to null, and this assignment then puts the new pick back.
                activity.selectedService = service
                // A new pick drops an earlier booking.
                activity.minutesFromNow = 0
                activity.binding.buttonRequest.setText(R.string.request_ride)
                // Request is on exactly when a service is picked, which is what MainActivity's
                // selectedService!! relies on.
                activity.binding.buttonRequest.isEnabled = activity.selectedService != null
                // Book later is off with no pick or with an OnlyNow service; any other booking
                // mode turns it on.
                activity.binding.buttonBookLater.isEnabled =
                    activity.selectedService?.bookingMode?.let { it != Service.BookingMode.OnlyNow } ?: false
            }
        })
        return recyclerView
    }

    companion object {
        private const val SERVICES = "services"
        private const val DISTANCE = "distance"
        private const val DURATION = "duration"
        private const val CURRENCY = "currency"
        /**
         * One shared Moshi adapter for List<Service>, used both to write the argument and to read
         * it back.
         */
        private val servicesAdapter = Adapters.moshi.adapter<List<Service>>(
            Types.newParameterizedType(List::class.java, Service::class.java)
        )

        /**
         * Everything goes through the arguments Bundle, so it survives the system recreating the
         * fragment.
         */
        fun newInstance(services: List<Service>, distance: Int, duration: Int, currency: String) =
            ServiceCarousalFragment().apply {
                arguments = Bundle().apply {
                    putString(SERVICES, servicesAdapter.toJson(services))
                    putInt(DISTANCE, distance)
                    putInt(DURATION, duration)
                    putString(CURRENCY, currency)
                }
            }
    }
}
