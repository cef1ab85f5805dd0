/*
 * Sorts the socket reply to a delete request by the type of its body. A body of type EmptyClass
 * counts as success. A JSON object that does not have both status and message also counts as
 * success. A JSON object with both is decoded as a RemoteError. Any other body, a parse failure or
 * a transport error is treated as a failure. Every success or decoded-error path moves to the main
 * dispatcher before it calls the screen.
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

// Every outcome of the delete request ends with the address list being reloaded.
internal class DeleteAddressResultHandler(val confirmation: DeleteAddressConfirmation, private val result: AlertDialogBuilder.DialogResult): (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(response: RemoteResponse<Any, SocketClientError>) {
        when (response) {
            is RemoteResponse.Success -> {
                if (response.body is EmptyClass) {
                    GlobalScope.launch(Dispatchers.Main) {
                        refreshOnEmptySuccess(this@DeleteAddressResultHandler, response)
                    }
                }
                else if (response.body is JSONObject) {
                    try {
                        // The code works on a new object parsed from the body's text, not on the
                        // object that was received.
                        val json = JSONObject(response.body.toString())

                        // For example, {"status":…,"message":…} is treated as a server error,
                        // while {"message":"x"} alone goes to the success branch.
                        if (json.has("message") && json.has("status")) {

                            // fromJson may return null. In that case refreshOnRemoteError throws
                            // at its !! before any reload happens.
                            val obj = Adapters.moshi.adapter(RemoteError::class.java).fromJson(json.toString())

                            GlobalScope.launch(Dispatchers.Main) {
                                refreshOnRemoteError(this@DeleteAddressResultHandler, obj)
                            }
                        }
                        else {
                            val obj = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(json.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                refreshOnSuccess(this@DeleteAddressResultHandler, obj)
                            }
                        }
                    }
                    catch (e: Exception) {
                        // The try covers only building and decoding the JSON. The blocks launched
                        // above run later, so their failures never reach this catch.
                        Log.e("Failed to decode object", e.message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                            // Through the confirmation and the row listener to the list's handler
                            // and its screen, which reloads.
                            confirmation.listener.handler.activity.refreshAddresses()
                        }
                    }
                }
                else {
                    // Bodies that are neither EmptyClass nor JSONObject, such as a plain string,
                    // end up here.
                    GlobalScope.launch(Dispatchers.Main) {
                        RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                        confirmation.listener.handler.activity.refreshAddresses()
                    }
                }
            }
            is RemoteResponse.Error -> {
                // This branch calls the screen directly on the thread that invoked the callback.
                // It does not launch on Main.
                RemoteResponse.createError(RemoteError(ErrorStatus.Networking))
                confirmation.listener.handler.activity.refreshAddresses()
            }
        }
    }
}
