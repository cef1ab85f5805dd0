/*
 * Handles a failed current-request refresh by wrapping the remote error in a RemoteResponse and
 * branching on its type. On a Success it stores the request in activity.travel, then opens
 * LookingActivity for Booked, Found or Requested requests and TravelActivity for any other status.
 * On an Error it does nothing.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.Intent
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.CurrentRequestResult
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.rider.activities.looking.LookingActivity
import com.renrenex.taxi.rider.activities.travel.TravelActivity

suspend fun refreshRequestError(activity: MainActivity, error: RemoteError?) {
    // error must be non-null, because the !! throws NullPointerException on null.
    when (val result = RemoteResponse.createError(error!!) as RemoteResponse<CurrentRequestResult, RemoteError>) {
        is RemoteResponse.Success -> {
            activity.travel = result.body.request
            if (arrayOf(Request.Status.Booked, Request.Status.Found, Request.Status.Requested).contains(result.body.request.status)) {
                activity.startActivityForResult(Intent(activity, LookingActivity::class.java), 16)
            } else{
                val intent = Intent(activity, TravelActivity::class.java)
                activity.startActivityForResult(intent, 14)
            }
        }
        is RemoteResponse.Error -> {
        }
    }
}
