/*
 * Handles the reply to a current-request refresh and, for the main screen, sends the rider to the
 * screen that matches that request's state. A successful reply that carries a
 * CurrentRequestResult, or a JSON object that Moshi can decode into one, is passed to
 * onCurrentRequest on the main dispatcher. A JSON body that holds both "message" and "status" is
 * decoded as a RemoteError instead. onCurrentRequest stores the request on the activity's travel
 * field and then starts either the looking activity or the travel activity for a result.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.Intent
import android.util.Log

import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.CurrentRequestResult
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.activities.looking.LookingActivity
import com.renrenex.taxi.rider.activities.travel.TravelActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The class implements the one-argument function type, so an instance can be passed directly
 * wherever a callback taking the RemoteResponse is expected.
 */
class RefreshRequestCallback(private val activity: MainActivity) :
    (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(it: RemoteResponse<Any, SocketClientError>) {
        when (it) {
            is RemoteResponse.Success -> {
                // A body that is already typed skips decoding, and the type check smart-casts body
                // for the call below.
                if (it.body is CurrentRequestResult) {
                    // Starting activities and writing to the activity must happen on the UI
                    // thread, so the work is launched on Dispatchers.Main. Because it runs in
                    // GlobalScope, the coroutine is not tied to the activity's lifecycle.
                    GlobalScope.launch(Dispatchers.Main) {
                        onCurrentRequest(it.body)
                    }
                } else if (it.body is JSONObject) {
                    try {
                        // Builds a JSONObject from the body's text so that the same string can
                        // first be checked for keys and then handed to Moshi.
                        val obj = JSONObject(it.body.toString())
                        // A body that has both keys is read as a server error, for example an
                        // object with only message and status fields. Any other object is read as
                        // the request payload.
                        if (obj.has("message") && obj.has("status")) {
                            val jsonAdapter =
                                Adapters.moshi.adapter(RemoteError::class.java)
                            val errResponse = jsonAdapter.fromJson(obj.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                errResponse?.let { error -> RemoteResponse.createError(error) }
                            }
                        } else {
                            // Any failure to decode this payload throws here and is handled by the
                            // catch below.
                            val jsonAdapter = Adapters.moshi.adapter(
                                CurrentRequestResult::class.java
                            )
                            val response = jsonAdapter.fromJson(obj.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                onCurrentRequest(response!!)
                            }
                        }
                    } catch (ex: Exception) {
                        // Every parse or decode failure inside the try block is logged under this
                        // tag.
                        Log.e("Failed to decode object", ex.message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                        }
                    }
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        val response: RemoteResponse<*, *> = RemoteResponse.createError(
                            RemoteError(
                                ErrorStatus.FailedEncoding
                            )
                        )
                        if (response is RemoteResponse.Success<*, *>) {
                            activity.travel = (response.body as CurrentRequestResult).request
                            if ((response.body as CurrentRequestResult).request.status in arrayOf(
                                    Request.Status.Booked,
                                    Request.Status.Found,
                                    Request.Status.Requested
                                )
                            ) {
                                val intent = Intent(activity, LookingActivity::class.java)
                                activity.startActivityForResult(
                                    intent,
                                    16
                                )
                            } else {
                                val intent = Intent(activity, TravelActivity::class.java)
                                activity.startActivityForResult(intent, 14)
                            }
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                val response: RemoteResponse<*, *> =
                    RemoteResponse.createError(RemoteError(ErrorStatus.Networking))
                if (response is RemoteResponse.Success<*, *>) {
                    activity.travel = (response.body as CurrentRequestResult).request
                    if ((response.body as CurrentRequestResult).request.status in arrayOf(
                            Request.Status.Booked,
                            Request.Status.Found,
                            Request.Status.Requested
                        )
                    ) {
                        val intent = Intent(activity, LookingActivity::class.java)
                        activity.startActivityForResult(
                            intent,
                            16
                        )
                    } else {
                        val intent = Intent(activity, TravelActivity::class.java)
                        activity.startActivityForResult(intent, 14)
                    }
                }
            }
        }
    }

    // Opens the looking screen while the request is still pending, the travel screen otherwise
    private fun onCurrentRequest(result: CurrentRequestResult) {
        // The request is recorded on the activity before any screen is started.
        activity.travel = result.request
        // Booked, Found and Requested count as still waiting. For example, status Found opens
        // LookingActivity with request code 16, while any status outside these three opens
        // TravelActivity with code 14.
        if (result.request.status in arrayOf(
                Request.Status.Booked,
                Request.Status.Found,
                Request.Status.Requested
            )
        ) {
            val intent = Intent(activity, LookingActivity::class.java)
            // The request codes 16 and 14 let the activity's result handler tell a return from the
            // looking screen apart from a return from the travel screen.
            activity.startActivityForResult(intent, 16)
        } else {
            val intent = Intent(activity, TravelActivity::class.java)
            activity.startActivityForResult(intent, 14)
        }
    }
}
