/*
 * Handles the socket reply to an address deletion and then asks the addresses activity to reload
 * its list. It sorts the reply by the type of its body. An EmptyClass body is taken as success. A
 * JSONObject body is read as a RemoteError when it has both message and status, and as EmptyClass
 * otherwise. A body that cannot be parsed, any other body type and a transport error are each
 * turned into a RemoteError. Every branch calls refreshAddresses through
 * event.listener.handler.activity, so the reload happens whatever the outcome.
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

class AddressDeleteResponseHandler(val event: AddressDeleteDialogEvent, res: AlertDialogBuilder.DialogResult) :
    (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(it: RemoteResponse<Any, SocketClientError>) {
        if(it is RemoteResponse.Success) {
            if(it.body is EmptyClass) {
                // The reload runs on Dispatchers.Main, the Android main thread, where view changes
                // must happen.
                GlobalScope.launch (Dispatchers.Main) {
                    RemoteResponse.createSuccess(it.body)
                    event.listener.handler.activity.refreshAddresses()
                }

                // Without this return, an EmptyClass body would also fail the JSONObject check
                // below, fall into the final else branch and refresh a second time.
                return
            }
            if(it.body is JSONObject) {
                try {
                    // The body is parsed again from its string form, and that same text is then
                    // handed to Moshi.
                    val body = JSONObject(it.body.toString())
                    // A body is read as RemoteError only when it has both keys. A body with only
                    // one of them goes to the EmptyClass branch.
                    if(body.has("message") && body.has("status")) {
                        val error = Adapters.moshi.adapter(RemoteError::class.java).fromJson(body.toString())
                        GlobalScope.launch (Dispatchers.Main) {
                            RemoteResponse.createError(error!!)
                            event.listener.handler.activity.refreshAddresses()
                        }
                    } else {
                        val empty = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(body.toString())
                        GlobalScope.launch (Dispatchers.Main) {
                            RemoteResponse.createSuccess(empty!!)
                            event.listener.handler.activity.refreshAddresses()
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from parsing or from Moshi ends here and is reported as a
                    // FailedEncoding error before the same refresh.
                    Log.e("Failed to decode object", e.message!!)
                    GlobalScope.launch (Dispatchers.Main) {
                        RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding, null))
                        event.listener.handler.activity.refreshAddresses()
                    }
                    return;
                }
            } else {
                GlobalScope.launch (Dispatchers.Main) {
                    RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding, null))
                    event.listener.handler.activity.refreshAddresses()
                }
            }
        }  else if (it is RemoteResponse.Error) {
            // The transport error is replaced by a Networking RemoteError, and the original
            // SocketClientError is dropped.
            RemoteResponse.createError(RemoteError(ErrorStatus.Networking, null))
            event.listener.handler.activity.refreshAddresses()
        }
    }
}
