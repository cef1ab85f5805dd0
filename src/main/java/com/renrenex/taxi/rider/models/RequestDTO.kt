package com.renrenex.taxi.rider.models

import com.google.android.gms.maps.model.LatLng

/**
 * A ride as the rider asks for it: the route, the chosen service and, when booked for later, how
 * many minutes from now.
 */
data class RequestDTO(
    val points: List<LatLng>,
    val serviceId: Long,
    val intervalMinutes: Int = 0
)
