/*
 * Handles a fare response that is already known to be a success. It unwraps the body of a
 * RemoteResponse.Success, casts it to CalculateFareResult and rewraps it with createSuccess, so
 * the body is typed and its fields are read without further casts. Passing an Error, or a body of
 * another type, throws ClassCastException. The rest matches the sibling handlers: pager, sheet,
 * map camera, route lines, delayed runnable and tabs.
 */
package com.renrenex.taxi.rider.activities.main

import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrenex.taxi.common.location.MapHelper
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.rider.activities.main.adapters.ServiceCategoryViewPagerAdapter
import com.renrenex.taxi.rider.networking.socket.CalculateFareResult

internal fun MainActivity.onFinalDestinationFareSuccess(response: RemoteResponse<*, *>) {
    when (val result =
        RemoteResponse.createSuccess((response as RemoteResponse.Success<*, *>).body as CalculateFareResult)) {
        is RemoteResponse.Success -> {
            minutesFromNow = 0
            serviceCategoryViewPagerAdapter =
                ServiceCategoryViewPagerAdapter(
                    supportFragmentManager,
                    result.body.categories,
                    result.body.distance,
                    result.body.duration,
                    result.body.currency
                )
            binding.serviceTypesViewPager.adapter =
                serviceCategoryViewPagerAdapter
            binding.serviceTypesViewPager.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Top padding stays 100 while the bottom is the sheet height minus 30. The sheet
            // height is read here, before the next line expands the sheet.
            mMap!!.setPadding(0, 100, 0, binding.bottomSheet.height - 30)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            MapHelper.centerLatLngsInMap(mMap!!, request.points, true)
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
