/*
 * Reports a fare calculation that failed to encode by building a RemoteError with
 * ErrorStatus.FailedEncoding and branching on the RemoteResponse that createError returns. Both
 * branches match the other final-destination handlers. On success it fills the service category
 * pager from the CalculateFareResult and lays out the map and sheet. On error it shows the alert
 * and backs out of service selection. It takes no argument, so the outcome depends only on the
 * fixed status and on the activity's current fields.
 */
package com.renrenex.taxi.rider.activities.main

import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrenex.taxi.common.location.MapHelper
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.rider.activities.main.adapters.ServiceCategoryViewPagerAdapter
import com.renrenex.taxi.rider.networking.socket.CalculateFareResult

internal fun MainActivity.onFinalDestinationFareFailedEncoding() {
    when (val result =
        RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))) {
        is RemoteResponse.Success -> {
            minutesFromNow = 0
            serviceCategoryViewPagerAdapter =
                ServiceCategoryViewPagerAdapter(
                    supportFragmentManager,
                    (result.body as CalculateFareResult).categories,
                    (result.body as CalculateFareResult).distance,
                    (result.body as CalculateFareResult).duration,
                    (result.body as CalculateFareResult).currency
                )


            binding.serviceTypesViewPager.adapter =
                serviceCategoryViewPagerAdapter
            binding.serviceTypesViewPager.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            mMap!!.setPadding(0, 100, 0, binding.bottomSheet.height - 30)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            MapHelper.centerLatLngsInMap(mMap!!, request.points, true)
            for (i in 1 until markers.size)
                showCurvedPolyline(request.points[i - 1], request.points[i])
            // FinalDestinationRunnable runs on mapLayout's message queue 1500 ms later, after the
            // camera and polylines have been requested.
            binding.mapLayout.postDelayed(FinalDestinationRunnable, 1500)
            binding.tabCategories.setupWithViewPager(binding.serviceTypesViewPager)
        }
        is RemoteResponse.Error -> {
            // The alert is shown before goBackFromServiceSelection changes the screen.
            result.error.showAlert(this)
            goBackFromServiceSelection()
        }
    }

}
