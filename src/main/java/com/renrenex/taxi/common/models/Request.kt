/*
 * A trip request with its status and route points, decoded as the request of CurrentRequestResult.
 * A field the JSON leaves out takes its default.
 */
package com.renrenex.taxi.common.models

import com.google.android.gms.maps.model.LatLng

data class Request(
    var id: Int = 0,
    var status: Status = Status.Requested,
    var points: MutableList<LatLng> = mutableListOf()
) {
    enum class Status {
        Requested,
        Found,
        Booked,
        DriverAccepted,
        Arrived,
        Started,
        WaitingForReview,
        Finished,
        RiderCanceled,
        DriverCanceled
    }
}
