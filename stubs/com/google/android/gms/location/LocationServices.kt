// Stand-in for Google Play services' LocationServices: hands out a fused-location client that
// reads the framework's LocationManager instead of Google Play services.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)
}
