/*
 * Routes a fetched current request. The result is wrapped with createSuccess and its request is
 * stored in activity.travel. The rider is then sent to LookingActivity while the request is
 * Booked, Found or Requested, or to TravelActivity for any other status.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.Intent
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.CurrentRequestResult
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.rider.activities.looking.LookingActivity
import com.renrenex.taxi.rider.activities.travel.TravelActivity

suspend fun refreshRequestItem(activity: MainActivity, it: CurrentRequestResult?) {
    // it must be non-null, because a null result throws at the !!.
    when (val result = RemoteResponse.createSuccess<CurrentRequestResult>(it!!)) {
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
