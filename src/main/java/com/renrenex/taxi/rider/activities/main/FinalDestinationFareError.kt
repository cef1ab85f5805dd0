/*
 * Turns a RemoteError from the fare calculation into a RemoteResponse and reacts to whichever
 * variant results. The Success branch resets minutesFromNow, installs a category pager built from
 * the CalculateFareResult, expands the bottom sheet, fits the map to request.points and draws the
 * route. The Error branch shows an alert and leaves service selection. The step reads and writes
 * MainActivity state (mMap, request, markers and the adapter field), so mMap must already be set.
 */
package com.renrenex.taxi.rider.activities.main

import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrenex.taxi.common.location.MapHelper
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.rider.activities.main.adapters.ServiceCategoryViewPagerAdapter
import com.renrenex.taxi.rider.networking.socket.CalculateFareResult

/**
 * The !! makes a null error throw NullPointerException before any UI changes.
 */
internal fun MainActivity.onFinalDestinationFareError(error: RemoteError?) {
    when (val result =
        RemoteResponse.createError(error!!)) {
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
            // Bottom padding follows the sheet: a 400 px sheet gives 370, which keeps the fitted
            // points above it.
            mMap!!.setPadding(0, 100, 0, binding.bottomSheet.height - 30)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            MapHelper.centerLatLngsInMap(mMap!!, request.points, true)
            // With three markers this draws segments 0–1 and 1–2.
            for (i in 1 until markers.size)
                showCurvedPolyline(request.points[i - 1], request.points[i])
            binding.mapLayout.postDelayed(FinalDestinationRunnable, 1500)
            binding.tabCategories.setupWithViewPager(binding.serviceTypesViewPager)
        }
        is RemoteResponse.Error -> {
            result.error.showAlert(this)
            goBackFromServiceSelection()
        }
    }

}
