/*
 * Takes the server's reply to a fare calculation for the chosen destination and routes it to
 * MainActivity. A typed CalculateFareResult is passed on directly. A JSONObject body is decoded
 * with Moshi into either a RemoteError or a CalculateFareResult. Any other body, or a transport
 * error, becomes a RemoteError that shows an alert and returns the rider from service selection.
 * Success-branch callbacks run on Dispatchers.Main through GlobalScope, while the transport-error
 * branch runs on whichever thread invokes the handler.
 */
package com.renrenex.taxi.rider.activities.main

import android.util.Log
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrenex.taxi.common.location.MapHelper
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.activities.main.adapters.ServiceCategoryViewPagerAdapter
import com.renrenex.taxi.rider.networking.socket.CalculateFareResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implementing Function1 lets an instance be passed wherever a (RemoteResponse) -> Unit callback
 * is expected. It keeps no state between calls.
 */
class FinalDestinationResponseHandler(
    private val activity: MainActivity,
) : Function1<RemoteResponse<Any, SocketClientError>, Unit> {
    override fun invoke(it: RemoteResponse<Any, SocketClientError>) {
        // The body is checked in order: first an already typed CalculateFareResult, then a raw
        // JSONObject, then anything else.
        if (it is RemoteResponse.Success) {
            // check if it's Object class or JSONObject
            if (it.body is CalculateFareResult) {
                GlobalScope.launch(
                    Dispatchers.Main
                ) {
                    activity.onFinalDestinationFareSuccess(it)
                }
            }
            else if (it.body is JSONObject) {
                try {
                    // Rebuilds the object from its string form, so the key checks and Moshi
                    // decoding below work on a fresh copy of the payload.
                    val jsonObject = JSONObject(it.body.toString())
                    // A payload holding both keys, such as {"status": ..., "message": ...}, is
                    // treated as a server error. If either key is missing, it is decoded as a fare
                    // result.
                    if (jsonObject.has("message") && jsonObject.has("status")) {
                        // Moshi's fromJson can return null, so the value handed to the activity
                        // may be null.
                        val error = Adapters.moshi.adapter(RemoteError::class.java)
                            .fromJson(jsonObject.toString())
                        GlobalScope.launch(
                            Dispatchers.Main
                        ) {
                            activity.onFinalDestinationFareError(error)
                        }
                    }
                    else {
                        // An exception thrown while decoding here is caught below and reported as
                        // a failed encoding.
                        val item =
                            Adapters.moshi.adapter(CalculateFareResult::class.java)
                                .fromJson(jsonObject.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            activity.onFinalDestinationFareItem(item)
                        }
                    }
                } catch (err: Exception) {
                    // Any exception from parsing or decoding ends here. It is logged, and the
                    // activity is told the payload could not be decoded, so neither the error nor
                    // the item callback runs.
                    Log.e("Failed to decode object", err.message!!)
                    GlobalScope.launch(
                        Dispatchers.Main
                    ) {
                        activity.onFinalDestinationFareFailedEncoding()
                    }
                }
            }

            else
                GlobalScope.launch(
                    Dispatchers.Main
                ) {
                    // A body of any other type is wrapped as an Error with FailedEncoding status,
                    // which is then dispatched on the branches below.
                    val response: RemoteResponse<CalculateFareResult, RemoteError> = RemoteResponse.createError(
                        RemoteError(ErrorStatus.FailedEncoding)
                    )
                    if (response is RemoteResponse.Success) {
                        activity.minutesFromNow = 0

                        activity.serviceCategoryViewPagerAdapter =
                            ServiceCategoryViewPagerAdapter(
                                activity.supportFragmentManager,
                                response.body.categories,
                                    response.body.distance,
                                    response.body.duration,
                                    response.body.currency
                            )
                        // The adapter must be attached before setupWithViewPager at the end,
                        // because the tab layout builds its tabs from the pager's current adapter.
                        activity.binding.serviceTypesViewPager.adapter =
                            activity.serviceCategoryViewPagerAdapter
                        activity.binding.serviceTypesViewPager.measure(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // Bottom padding tracks the sheet's current height minus 30 px, so the
                        // map's usable area and the centering below shift with the sheet.
                        activity.mMap!!.setPadding(
                            0,
                            100,
                            0,
                            activity.binding.bottomSheet.height - 30
                        )
                        activity.bottomSheetBehavior.state =
                            BottomSheetBehavior.STATE_EXPANDED
                        MapHelper.centerLatLngsInMap(
                            activity.mMap!!,
                            activity.request.points,
                            true
                        )
                        // Draws one curved segment per consecutive pair of route points, so three
                        // markers give segments 0→1 and 1→2. The points list must have at least
                        // markers.size entries.
                        for (i in 1 until activity.markers.size) {
                            activity.showCurvedPolyline(
                                activity.request.points[i - 1],
                                activity.request.points[i]
                            )
                        }
                        // Runs FinalDestinationRunnable 1500 ms later, once the pager, padding and
                        // route lines are in place.
                        activity.binding.mapLayout.postDelayed(activity.FinalDestinationRunnable, 1500)
                        activity.binding.tabCategories.setupWithViewPager(activity.binding.serviceTypesViewPager)
                    }
                    else if (response is RemoteResponse.Error) {
                        response.error.showAlert(activity)
                        activity.goBackFromServiceSelection()
                    }
                }
        } else if (it is RemoteResponse.Error) {
            // A transport failure keeps no detail from the socket error and becomes a generic
            // Networking RemoteError.
            val response: RemoteResponse<CalculateFareResult, RemoteError> = RemoteResponse.createError(
                RemoteError(ErrorStatus.Networking)
            )

            if (response is RemoteResponse.Success) {
                activity.minutesFromNow = 0

                activity.serviceCategoryViewPagerAdapter =
                    ServiceCategoryViewPagerAdapter(
                        activity.supportFragmentManager,
                        response.body.categories,
                        response.body.distance,
                        response.body.duration,
                        response.body.currency
                    )
                activity.binding.serviceTypesViewPager.adapter =
                    activity.serviceCategoryViewPagerAdapter
                activity.binding.serviceTypesViewPager.measure(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                activity.mMap!!.setPadding(0, 100, 0, activity.binding.bottomSheet.height - 30)
                activity.bottomSheetBehavior.state =
                    BottomSheetBehavior.STATE_EXPANDED
                MapHelper.centerLatLngsInMap(activity.mMap!!, activity.request.points, true)
                // Same pairing as above: n markers give n - 1 curved segments between consecutive
                // request points.
                for (i in 1 until activity.markers.size) {
                    activity.showCurvedPolyline(
                        activity.request.points[i - 1],
                        activity.request.points[i]
                    )
                }
                activity.binding.mapLayout.postDelayed(activity.FinalDestinationRunnable, 1500)
                activity.binding.tabCategories.setupWithViewPager(activity.binding.serviceTypesViewPager)
            }
            else if (response is RemoteResponse.Error) {
                // The Networking alert is shown first, and then the rider is returned from service
                // selection.
                response.error.showAlert(activity)
                activity.goBackFromServiceSelection()
            }
        }
    }

}
