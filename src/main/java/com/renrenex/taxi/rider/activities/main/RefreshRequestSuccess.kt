/*
 * Routes a refresh response that is already a RemoteResponse. Its body is pulled out and rewrapped
 * with createSuccess, then stored in activity.travel. It is then used to open LookingActivity for
 * Booked, Found or Requested requests, or TravelActivity otherwise.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.Intent
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.CurrentRequestResult
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.rider.activities.looking.LookingActivity
import com.renrenex.taxi.rider.activities.travel.TravelActivity

suspend fun refreshRequestSuccess(activity: MainActivity, resultResponse: RemoteResponse<*, *>) {
    // A response that is not a Success, or a body that is not a CurrentRequestResult, makes one of
    // these casts throw ClassCastException.
    when (val result = RemoteResponse.createSuccess((resultResponse as RemoteResponse.Success<*, *>).body as CurrentRequestResult)) {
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
