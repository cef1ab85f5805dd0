/*
 * Handles a fare result delivered as an untyped item by wrapping it with
 * RemoteResponse.createSuccess and branching on the variant. On success the body is cast to
 * CalculateFareResult, so any other type throws ClassCastException. Its categories, distance,
 * duration and currency feed a new ServiceCategoryViewPagerAdapter, which replaces both the
 * activity's field and the pager's adapter. The map, sheet and tabs are then updated from that
 * adapter and from request.points.
 */
package com.renrenex.taxi.rider.activities.main

import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrenex.taxi.common.location.MapHelper
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.rider.activities.main.adapters.ServiceCategoryViewPagerAdapter
import com.renrenex.taxi.rider.networking.socket.CalculateFareResult

internal fun MainActivity.onFinalDestinationFareItem(item: Any?) {
    // A null item throws at the !! before any state changes.
    when (val result =
        RemoteResponse.createSuccess(item!!)) {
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
            binding.mapLayout.postDelayed(FinalDestinationRunnable, 1500)
            // Tabs are linked last, so they are built from the adapter just installed.
            binding.tabCategories.setupWithViewPager(binding.serviceTypesViewPager)
        }
        is RemoteResponse.Error -> {
            result.error.showAlert(this)
            goBackFromServiceSelection()
        }
    }

}
