/*
 * Turns a socket reply for the addresses screen into a reload of that screen. The handler is
 * passed around as a plain callback and sorts a Success body three ways: an EmptyClass instance, a
 * JSONObject decoded with the shared Moshi adapters, or any other type. Each Success path switches
 * to the main dispatcher before it calls activity.refreshAddresses.
 */
package com.renrenex.taxi.rider.activities.addresses

import android.util.Log

import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.common.utils.AlertDialogBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Handles a refresh response. Every branch, including decode failures and transport errors, ends
 * by calling refreshAddresses on the screen, so the list reloads whatever the outcome.
 */
class RefreshResponseHandler(private val activity: AddressesActivity, private val result: AlertDialogBuilder.DialogResult) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    /**
     * Runs on whichever thread delivers the response. Success paths launch on Dispatchers.Main
     * before touching the activity, while the Error branch calls refreshAddresses directly on the
     * calling thread.
     */
    override fun invoke(response: RemoteResponse<Any, SocketClientError>) {
        when (response) {
            is RemoteResponse.Success -> {
                if(response.body is EmptyClass){
                    GlobalScope.launch(Dispatchers.Main) {
                        RemoteResponse.createSuccess(response.body)
                        activity.refreshAddresses()
                    }
                }else if (response.body is JSONObject) {
                    try {
                        // Re-parses the body's string form, so a malformed string throws
                        // JSONException and lands in the catch below.
                        val jsonObject = JSONObject(response.body.toString())
                        // A body carrying both "message" and "status" is a server-side error
                        if (jsonObject.has("message") && jsonObject.has("status")) {
                            // Chosen only when both keys are present, for example {"message": "x",
                            // "status": 1}. A body with just one of them, such as {"message":
                            // "x"}, falls through to the EmptyClass branch.
                            val decoded = Adapters.moshi.adapter(RemoteError::class.java).fromJson(jsonObject.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                RemoteResponse.createError(decoded!!)
                                activity.refreshAddresses()
                            }
                        } else {
                            // Any other JSON object, including {}, is decoded as EmptyClass and
                            // treated as a success.
                            val decoded = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(jsonObject.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                RemoteResponse.createSuccess(decoded!!)
                                activity.refreshAddresses()
                            }
                        }
                    } catch (error: Exception) {
                        // Parse or adapter failures from either branch end up here and are classed
                        // as FailedEncoding before the reload.
                        Log.e("Failed to decode object", error.message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                            activity.refreshAddresses()
                        }
                    }
                } else {
                    // Bodies that are neither EmptyClass nor JSONObject, such as a raw String, are
                    // classed as FailedEncoding without any parsing.
                    GlobalScope.launch(Dispatchers.Main) {
                        RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                        activity.refreshAddresses()
                    }
                }
            }
            is RemoteResponse.Error -> {
                // A transport failure is mapped to a Networking error, and the screen still
                // reloads.
                val result = RemoteResponse.createError(RemoteError(ErrorStatus.Networking))
                activity.refreshAddresses()
            }
        }
    }

}
