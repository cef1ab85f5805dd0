/*
 * The reply to GetCurrentRequestInfo: the trip, and the driver's position, which may be absent.
 */
package com.renrenex.taxi.common.networking.socket

import com.google.android.gms.maps.model.LatLng
import com.renrenex.taxi.common.models.Request

data class CurrentRequestResult(
    val request: Request,
    val driverLocation: LatLng? = null
)
