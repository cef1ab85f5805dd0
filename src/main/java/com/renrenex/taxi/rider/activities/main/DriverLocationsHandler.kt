/*
 * Handles a socket response carrying driver positions and redraws the driver markers on the
 * activity's map. A successful JSONArray body is decoded with Moshi into LatLng values. Then, on
 * the main thread, every old marker is removed from the map, the driverMarkers list is cleared,
 * and one taxi marker is added per position. A body that is not an array, or one that fails to
 * decode, is reported as a FailedEncoding alert. A remote error is reported as a Networking alert.
 * The only state the handler touches is mapReady.activity's mMap and driverMarkers, and both must
 * be set before a response arrives.
 */
package com.renrenex.taxi.rider.activities.main

import android.util.Log
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.R
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Instances are passed where a socket response callback is expected; mapReady supplies the
 * activity whose map and marker list are rewritten.
 */
class DriverLocationsHandler(private val mapReady: MapReadyListener) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(it: RemoteResponse<Any, SocketClientError>) {
        when (it) {
            is RemoteResponse.Success -> {
                // Only a JSONArray body is decoded; any other body type goes to the else branch as
                // FailedEncoding.
                if (it.body is JSONArray) {
                    try {
                        // Builds the reflective type List<LatLng> so Moshi picks a generic list
                        // adapter; reading each element depends on what Adapters.moshi has
                        // registered for LatLng.
                        val type = Types.newParameterizedType(List::class.java, LatLng::class.java)
                        val adapter: JsonAdapter<ArrayList<LatLng>> = Adapters.moshi.adapter(type)
                        // The JSONArray is turned back into JSON text because the Moshi adapter
                        // parses strings, not org.json objects.
                        val results = adapter.fromJson(it.body.toString())

                        // Markers are changed on the main thread, so the update is posted to
                        // Dispatchers.Main; decoding has already finished on the calling thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            val response = RemoteResponse.createSuccess(results!!)
                            when (response) {
                                is RemoteResponse.Success -> {
                                    // Each marker is removed from the map first, because clearing
                                    // the list alone would leave the old icons drawn.
                                    for (marker in mapReady.activity.driverMarkers!!)
                                        marker.remove()
                                    // The predicate matches every element, so this empties the
                                    // list; with three old markers, all three references are
                                    // dropped.
                                    mapReady.activity.driverMarkers!!.removeAll(AlwaysTrueMarkerFilter)
                                    // Adds one taxi icon per decoded position and keeps its Marker
                                    // so the next update can remove it; five locations give five
                                    // markers, and an empty array leaves no driver markers.
                                    response.body.forEach { location ->
                                        mapReady.activity.driverMarkers!!.add(mapReady.activity.mMap!!.addMarker(MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi))))
                                    }
                                }
                                is RemoteResponse.Error -> response.error.showAlert(mapReady.activity)
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception thrown while decoding lands here; its message is logged
                        // with the first argument as the tag.
                        Log.e("Failed to decode array", e.message!!)
                        // The failure is shown as a FailedEncoding alert on the main thread, and
                        // the markers already on the map are left in place.
                        GlobalScope.launch(Dispatchers.Main) {
                            val response: RemoteResponse<ArrayList<LatLng>, RemoteError> = RemoteResponse.createError(
                                RemoteError(
                                    ErrorStatus.FailedEncoding
                                )
                            )
                            when (response) {
                                is RemoteResponse.Success -> {
                                    for (marker in mapReady.activity.driverMarkers!!)
                                        marker.remove()
                                    mapReady.activity.driverMarkers!!.removeAll(AlwaysTrueMarkerFilter)
                                    response.body.forEach { location ->
                                        mapReady.activity.driverMarkers!!.add(mapReady.activity.mMap!!.addMarker(MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi))))
                                    }
                                }
                                is RemoteResponse.Error -> response.error.showAlert(mapReady.activity)
                            }
                        }
                        return
                    }
                } else {
                    // A success whose body is not an array is reported the same way as a decode
                    // failure.
                    GlobalScope.launch(Dispatchers.Main) {
                        val response: RemoteResponse<ArrayList<LatLng>, RemoteError> = RemoteResponse.createError(
                            RemoteError(
                                ErrorStatus.FailedEncoding
                            )
                        )
                        when (response) {
                            is RemoteResponse.Success -> {
                                for (marker in mapReady.activity.driverMarkers!!)
                                    marker.remove()
                                mapReady.activity.driverMarkers!!.removeAll(AlwaysTrueMarkerFilter)
                                response.body.forEach { location ->
                                    mapReady.activity.driverMarkers!!.add(mapReady.activity.mMap!!.addMarker(MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi))))
                                }
                            }
                            is RemoteResponse.Error -> response.error.showAlert(mapReady.activity)
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // A transport-level error is reported as Networking, and the original
                // SocketClientError value is not passed on to the alert.
                val response: RemoteResponse<ArrayList<LatLng>, RemoteError> = RemoteResponse.createError(
                    RemoteError(
                        ErrorStatus.Networking
                    )
                )
                when (response) {
                    is RemoteResponse.Success -> {
                        for (marker in mapReady.activity.driverMarkers!!)
                            marker.remove()
                        mapReady.activity.driverMarkers!!.removeAll(AlwaysTrueMarkerFilter)
                        response.body.forEach { location ->
                            mapReady.activity.driverMarkers!!.add(mapReady.activity.mMap!!.addMarker(MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi))))
                        }
                    }
                    is RemoteResponse.Error -> response.error.showAlert(mapReady.activity)
                }
            }
        }
    }
}
