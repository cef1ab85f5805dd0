/*
 * Handles the socket reply to the save action on the addresses screen by routing each Success
 * outcome to one of five top-level helpers, each of which receives this handler. A Success body is
 * split into EmptyClass, a JSONObject decoded with the shared Moshi adapters (as RemoteError when
 * it has both "message" and "status", otherwise as EmptyClass), a decode failure, or any other
 * type. Each of those helpers runs on the main dispatcher. Transport errors are instead wrapped as
 * a Networking RemoteError and resolved inline, without a thread switch.
 */
package com.renrenex.taxi.rider.activities.addresses

import android.util.Log

import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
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
 * Implements the function type, so an instance can be passed wherever a (RemoteResponse) -> Unit
 * callback is expected.
 */
class SaveButtonResponseHandler(val activity: AddressesActivity) : (RemoteResponse<Any, SocketClientError>) -> Unit {

    override fun invoke(response: RemoteResponse<Any, SocketClientError>) {
        when (response) {
            is RemoteResponse.Success -> {
                if(response.body is EmptyClass){
                    // The qualified this@SaveButtonResponseHandler is needed because inside
                    // launch, this refers to the CoroutineScope.
                    GlobalScope.launch(Dispatchers.Main) { saveEmptyBody(this@SaveButtonResponseHandler, response) }
                }else if (response.body is JSONObject) {
                    try {
                        // The string form is re-parsed, so a malformed body throws and is routed
                        // to saveDecodeFailure.
                        val jsonObject = JSONObject(response.body.toString())
                        // A body carrying both "message" and "status" is a server-side error
                        if (jsonObject.has("message") && jsonObject.has("status")) {
                            val decoded = Adapters.moshi.adapter(RemoteError::class.java).fromJson(jsonObject.toString())
                            GlobalScope.launch(Dispatchers.Main) { saveRemoteError(this@SaveButtonResponseHandler, decoded!!) }
                        } else {
                            // Any object lacking either key, {} included, is handed on as a plain
                            // success body.
                            val decoded = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(jsonObject.toString())
                            GlobalScope.launch(Dispatchers.Main) { saveDecodedBody(this@SaveButtonResponseHandler, decoded!!) }
                        }
                    } catch (error: Exception) {
                        Log.e("Failed to decode object", error.message!!)
                        GlobalScope.launch(Dispatchers.Main) { saveDecodeFailure(this@SaveButtonResponseHandler) }
                    }
                } else {
                    // A body of any other type, such as a String, goes to saveUnknownBody without
                    // being parsed.
                    GlobalScope.launch(Dispatchers.Main) { saveUnknownBody(this@SaveButtonResponseHandler) }
                }
            }
            is RemoteResponse.Error -> {
                val error = RemoteError(ErrorStatus.Networking)
                val errorResult = RemoteResponse.createError(error)
                // The wrapped result is matched on its type: a Success reloads the list, while an
                // Error calls showAlert with the activity.
                when (errorResult) {
                    is RemoteResponse.Success -> activity.refreshAddresses()
                    is RemoteResponse.Error -> errorResult.error.showAlert(activity)
                }
            }
        }
    }
}
