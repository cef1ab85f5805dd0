// Stand-in for Google Play services' FusedLocationProviderClient (which needs Google Play
// services, absent here): answers the last known location from the framework's LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient(private val context: Context) {
    /**
     * The first last-known location of the GPS, network and fused providers, in that order; null
     * when none is known.
     */
    val lastLocation: Task<Location?>
        get() {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val providers = listOf(
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                LocationManager.FUSED_PROVIDER,
            )
            return try {
                // Returns a Task already complete, where Play services completes it after an
                // asynchronous call.
                Tasks.forResult(providers.firstNotNullOfOrNull { manager.getLastKnownLocation(it) })
            } catch (e: SecurityException) {
                Tasks.forException(e)
            }
        }
}
