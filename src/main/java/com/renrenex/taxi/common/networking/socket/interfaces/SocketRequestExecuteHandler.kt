/*
 * Adapts a socket response for a completion callback, choosing by body type whether to pass the
 * body on, decode it or turn it into an error. A non-null body that is not a JSONObject, such as a
 * JSONArray or a string, is forwarded unchanged. An object is re-parsed from its text form and
 * decoded either as a RemoteError, when it has both message and status keys, or as an untyped
 * value. A null body, decode failures and transport errors become RemoteError values with
 * FailedEncoding or Networking status. Callbacks from the success branch are posted to the main
 * dispatcher, while the error branch calls back directly.
 */
package com.renrenex.taxi.common.networking.socket.interfaces

import android.util.Log
import com.renrenex.taxi.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class SocketRequestExecuteHandler(
    private val completionHandler: (RemoteResponse<Any, SocketClientError>) -> Unit
) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(
        it: RemoteResponse<Any, SocketClientError>
    ) {
        when (it) {
            is RemoteResponse.Success -> {
                val body = it.body
                when {
                    // Body already has the expected type, pass it through as is; an object is
                    // decoded below
                    body != null && body !is JSONObject -> GlobalScope.launch(Dispatchers.Main) {
                        completionHandler(
                            RemoteResponse.createSuccess(
                                body
                            )
                        )
                    }
                    // This arm is reached only for JSONObject bodies, because the first arm
                    // already took every other non-null body.
                    it.body is JSONObject -> {
                        try {
                            val json = JSONObject(it.body.toString())
                            // A server error is recognised by its shape. An object holding both
                            // message and status keys is delivered as an error even though the
                            // socket call succeeded, while an object such as {"id":1} is delivered
                            // as a success.
                            if (json.has( "message") && json.has("status")) {
                                val error = Adapters.moshi.adapter(
                                    RemoteError::class.java
                                ).fromJson(json.toString())
                                GlobalScope.launch(Dispatchers.Main) {
                                    completionHandler(
                                        RemoteResponse.createError(
                                            error!!
                                        )
                                    )
                                }
                            } else {
                                // Moshi's Any adapter turns the object into a map of its fields,
                                // with numbers decoded as doubles.
                                val model = Adapters.moshi.adapter(
                                    Any::class.java
                                ).fromJson(json.toString())
                                GlobalScope.launch(Dispatchers.Main) {
                                    completionHandler(
                                        RemoteResponse.createSuccess(
                                            model!!
                                        )
                                    )
                                }
                            }
                        } catch (e : Exception) {
                            Log.e("Failed to decode object", e.message!!)
                            GlobalScope.launch(Dispatchers.Main) {
                                completionHandler(
                                    RemoteResponse.createError(
                                        RemoteError(ErrorStatus.FailedEncoding)
                                    )
                                )
                            }
                        }
                    }
                    else ->  GlobalScope.launch(Dispatchers.Main) {
                        completionHandler(
                            RemoteResponse.createError(
                                RemoteError(ErrorStatus.FailedEncoding)
                            )
                        )
                    }
                }
            }
            is RemoteResponse.Error -> {
                // The original error is discarded, so the callback sees only a generic Networking
                // status.
                completionHandler(
                    RemoteResponse.createError(
                        RemoteError(ErrorStatus.Networking)
                    )
                )
            }
        }
    }
}
