/*
 * Turns a socket reply to a service confirmation into either an EmptyClass success or a
 * RemoteError, then passes it to handleResult, which acts on the MainActivity given at
 * construction. A JSONObject body is decoded again with Moshi, and any other unknown body or a
 * decoding exception becomes FailedEncoding. The success-branch outcomes are posted to the main
 * dispatcher, while a transport error calls handleResult on the current thread.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.Intent
import android.util.Log
import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.activities.looking.LookingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ConfirmServiceResponseHandler(private val activity: MainActivity) : (RemoteResponse<Any, SocketClientError>) -> Unit {

    override fun invoke(it: RemoteResponse<Any, SocketClientError>) {
        if (it is RemoteResponse.Success) {
            if (it.body is EmptyClass) {
                // handleResult starts an activity or shows an alert, so it is run on the main
                // dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    handleResult(RemoteResponse.createSuccess(it.body))
                }
            } else if (it.body is JSONObject) {
                try {
                    val data = JSONObject(it.body.toString())
                    // A body with both keys counts as a server error even though the response
                    // arrived as Success; a body with only one of them is decoded as EmptyClass.
                    if (data.has("message") && data.has("status")) {
                        val error = Adapters.moshi.adapter(RemoteError::class.java).fromJson(data.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            handleResult(RemoteResponse.createError(error!!))
                        }
                    } else {
                        val result = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(data.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            handleResult(RemoteResponse.createSuccess(result!!))
                        }
                    }
                } catch (err: Exception) {
                    // Any parse or adapter failure in the block above ends here and is reported as
                    // FailedEncoding.
                    Log.e("Failed to decode object", err.message!!)
                    GlobalScope.launch(Dispatchers.Main) {
                        handleResult(RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)))
                    }
                }
            } else {
                // Unknown object
                GlobalScope.launch(Dispatchers.Main) {
                    handleResult(RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)))
                }
            }
        } else if (it is RemoteResponse.Error) {
            // Every socket client error maps to Networking; the SocketClientError detail is not
            // passed on.
            handleResult(RemoteResponse.createError(RemoteError(ErrorStatus.Networking)))
        }
    }

    // On success opens the looking screen (request code 16), otherwise shows the error.
    private fun handleResult(response: RemoteResponse<EmptyClass, RemoteError>) {
        if (response is RemoteResponse.Success) {
            activity.startActivityForResult(Intent(activity, LookingActivity::class.java), 16)
        } else if (response is RemoteResponse.Error) {
            response.error.showAlert(activity)
        }
    }
}
