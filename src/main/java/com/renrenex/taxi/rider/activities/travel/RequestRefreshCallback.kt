/*
 * Routes the reply to a request-refresh call back to a TravelActivity, running the activity
 * updates on the main thread. A Success whose body is a CurrentRequestResult goes whole to
 * handleRequestRefreshSuccess. A Success whose body is a JSONObject is decoded with the shared
 * Moshi adapters, either into a RemoteError for handleRequestRefreshError, or into a
 * CurrentRequestResult whose request and driver location are assigned to the activity before
 * refreshPage. Decode failures, other body types and transport errors are each wrapped as a
 * RemoteError and resolved through a Success/Error when, whose Error branch finishes the activity.
 */
package com.renrenex.taxi.rider.activities.travel

import android.util.Log
import com.renrenex.taxi.common.networking.socket.CurrentRequestResult
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements the function type itself, so an instance can be passed wherever a (RemoteResponse) ->
 * Unit listener is expected; it keeps the activity it updates.
 */
internal class RequestRefreshCallback(private val activity: TravelActivity) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(response: RemoteResponse<Any, SocketClientError>) {
        if(response is RemoteResponse.Success) {
            if(response.body is CurrentRequestResult) {
                // Activity calls are launched on Dispatchers.Main so they run on the main thread,
                // whatever thread invoke was called on.
                GlobalScope.launch(
                    Dispatchers.Main, block = {
                        activity.handleRequestRefreshSuccess(response)
                    }
                )
                // Returning here keeps the FailedEncoding fallback at the end of the Success
                // branch from also running.
                return
            } else if (response.body is JSONObject) {
                try {
                    // the body holds either a remote error or the current request
                    val jsonObject = JSONObject(response.body.toString())
                    // Having both "message" and "status" keys is what marks an error payload; any
                    // other object is decoded as a CurrentRequestResult.
                    if(jsonObject.has("message") && jsonObject.has("status")) {
                        val error =
                            Adapters.moshi.adapter(
                                RemoteError::class.java
                            )
                                .fromJson(jsonObject.toString())

                        GlobalScope.launch(
                            Dispatchers.Main, block = {
                                activity.handleRequestRefreshError(error)
                            }
                        )
                    } else {
                        // Exceptions thrown by this decode are caught by the catch below, which
                        // logs them and takes the encoding-failure path.
                        val json =
                            Adapters.moshi.adapter(
                                CurrentRequestResult::class.java
                            )
                                .fromJson(jsonObject.toString())

                        GlobalScope.launch(Dispatchers.Main) {
                            val result = RemoteResponse.createSuccess(json!!)
                            when (result) {
                                is RemoteResponse.Success -> {
                                    // Both fields are set before refreshPage so the redraw sees
                                    // the new request and driver location.
                                    activity.travel = result.body.request
                                    activity.driverLocation =
                                        result.body.driverLocation
                                    activity.refreshPage()
                                }
                                is RemoteResponse.Error -> {
                                    activity.finish()
                                }
                            }
                        }
                    }

                    // Returning here keeps the FailedEncoding fallback at the end of the Success
                    // branch from also running.
                    return
                } catch (ex: Exception) {
                    // Reached for JSON parsing or Moshi decoding exceptions from either branch
                    // above.
                    Log.e("Failed to decode object", ex.message!!)
                    GlobalScope.launch(Dispatchers.Main) {
                        val result: RemoteResponse<CurrentRequestResult, RemoteError> = RemoteResponse.createError(
                            RemoteError(
                                ErrorStatus.FailedEncoding
                            )
                        )
                        when (result) {
                            is RemoteResponse.Success -> {
                                activity.travel = result.body.request
                                activity.driverLocation =
                                    result.body.driverLocation
                                activity.refreshPage()
                            }
                            is RemoteResponse.Error -> {
                                activity.finish()
                            }
                        }
                    }
                    return
                }
            }
            // Reached only when a Success body is neither a CurrentRequestResult nor a JSONObject,
            // which is treated as an encoding failure.
            GlobalScope.launch(Dispatchers.Main) {
                val result: RemoteResponse<CurrentRequestResult, RemoteError> = RemoteResponse.createError(
                    RemoteError(
                        ErrorStatus.FailedEncoding
                    )
                )
                when(result) {
                    is RemoteResponse.Success -> {
                        activity.travel = result.body.request
                        activity.driverLocation = result.body.driverLocation
                        activity.refreshPage()
                    }
                    is RemoteResponse.Error -> {
                        activity.finish()
                    }
                }
            }

        } else if(response is RemoteResponse.Error) {
            // A transport-level Error is mapped to a Networking RemoteError. Unlike the other
            // paths it is not launched on Dispatchers.Main, so finish is called on the thread that
            // invoked this callback.
            val result: RemoteResponse<CurrentRequestResult, RemoteError> = RemoteResponse.createError(
                RemoteError(
                    ErrorStatus.Networking
                )
            )
            when(result) {
                is RemoteResponse.Success -> {
                    activity.travel = result.body.request
                    activity.driverLocation = result.body.driverLocation
                    activity.refreshPage()
                }
                is RemoteResponse.Error -> {
                    activity.finish()
                }
            }
        }
    }
}
