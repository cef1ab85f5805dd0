/*
 * Reacts to the map camera coming to rest. It replays the tail of the center marker animation.
 * Then, on the main thread, it looks up the address of the camera target and asks the socket
 * server for driver locations around that point. Replies go to a DriverLocationsHandler built
 * around the activity's mapReadyListener.
 */
package com.renrenex.taxi.rider.activities.main

import com.google.android.gms.maps.GoogleMap
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.rider.networking.socket.GetDriversLocations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MapReadyCameraIdleListener(
    private val activity: MainActivity,
    private val googleMap: GoogleMap
): GoogleMap.OnCameraIdleListener{
    override fun onCameraIdle() {
        // Progress is set to 0.65 before the range is narrowed, so playback starts there rather
        // than from zero.
        activity.binding.expandingMarker.progress = .65f
        activity.binding.expandingMarker.setMinAndMaxProgress(.65f, 1.0f)
        activity.binding.expandingMarker.playAnimation()
        val job = Job()
        val coroutineScope = CoroutineScope(Dispatchers.Main + job)
        coroutineScope.launch {
            activity.getAddress(googleMap.cameraPosition.target)

            val request = GetDriversLocations(googleMap.cameraPosition.target)
            SocketNetworkDispatcher.instance.dispatch(request.event, request.params,
            DriverLocationsHandler(activity.mapReadyListener))
        }
    }
}
