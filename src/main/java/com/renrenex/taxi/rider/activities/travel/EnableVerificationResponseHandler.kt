/*
 * Turns the server's reply to a verification-enabling request into a dialog on the travel screen.
 * A Success whose body is an Int goes straight to showVerificationCode. A JSONObject body is
 * re-parsed and read either as a server RemoteError or as a numeric code decoded with Moshi. Any
 * other body, or a decoding exception, becomes a FailedEncoding error alert, and an Error reply is
 * replaced by a Networking error alert. Apart from that last case, every dialog is launched on the
 * main dispatcher.
 */
package com.renrenex.taxi.rider.activities.travel

import android.util.Log
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.common.utils.AlertDialogBuilder.DialogButton
import com.renrenex.taxi.rider.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class EnableVerificationResponseHandler(val activity: TravelActivity) :
        (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        when (result) {
            is RemoteResponse.Success -> {
                // Example: a body of 4821 takes this branch, and the whole Success, not just the
                // number, is passed to showVerificationCode.
                if (result.body is Int) {
                    GlobalScope.launch(Dispatchers.Main) { showVerificationCode(activity, result) }
                } else if (result.body is JSONObject) {
                    try {
                        // The body is turned back into text and parsed into a fresh JSONObject, so
                        // the checks and Moshi below read a copy of it. A parse failure lands in
                        // the catch.
                        val responseBody = result.body.toString()
                        val json = JSONObject(responseBody)
                        // A body carrying both "message" and "status" is an error sent by the server
                        if (json.has("message") && json.has("status")) {
                            // Moshi maps the whole object onto RemoteError. A decoding exception
                            // here is caught below and shown as a FailedEncoding alert.
                            val remoteError =
                                    Adapters.moshi.adapter(RemoteError::class.java).fromJson(
                                            json.toString()
                                    )
                            GlobalScope.launch(Dispatchers.Main) {
                                showVerificationError(activity, remoteError!!)
                            }
                        } else {
                            // Otherwise the object text is handed to Moshi's Int adapter, built
                            // for the boxed Integer type so it can return null. Whatever it yields
                            // is wrapped as a Success.
                            val `object` =
                                    Adapters.moshi.adapter(Int::class.javaObjectType).fromJson(
                                            json.toString()
                                    )

                            GlobalScope.launch(Dispatchers.Main) {
                                // The Success branch fills confirmation_code_message with the
                                // decoded number and shows it with a single OK button. The Error
                                // branch shows that error's own alert.
                                when (val remoteResponse = RemoteResponse.createSuccess(`object`!!)) {
                                    is RemoteResponse.Success ->
                                        AlertDialogBuilder.show(
                                            activity,
                                            activity.getString(
                                                R.string.confirmation_code_message,
                                                remoteResponse.body
                                            ),
                                            DialogButton.OK,
                                            null
                                        )
                                    is RemoteResponse.Error ->
                                        remoteResponse.error.showAlert(activity)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception from parsing or decoding is logged with its message, and
                        // the user sees a FailedEncoding error in place of a code.
                        val message = e.message
                        Log.e("Failed to decode object", message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            when (val remoteResponse =
                                RemoteResponse.createError(
                                    RemoteError(ErrorStatus.FailedEncoding)
                                )) {
                                is RemoteResponse.Success ->
                                    AlertDialogBuilder.show(
                                        activity,
                                        activity.getString(
                                            R.string.confirmation_code_message,
                                            remoteResponse.body
                                        ),
                                        DialogButton.OK,
                                        null
                                    )
                                is RemoteResponse.Error ->
                                    remoteResponse.error.showAlert(activity)
                            }
                        }
                    }
                } else {
                    // Bodies that are neither Int nor JSONObject, such as a String, are not
                    // inspected and produce the same FailedEncoding alert.
                    GlobalScope.launch(Dispatchers.Main) {
                        when (val remoteResponse =
                            RemoteResponse.createError(
                                RemoteError(ErrorStatus.FailedEncoding)
                            )) {
                            is RemoteResponse.Success ->
                                AlertDialogBuilder.show(
                                    activity,
                                    activity.getString(
                                        R.string.confirmation_code_message,
                                        remoteResponse.body
                                    ),
                                    DialogButton.OK,
                                    null
                                )
                            is RemoteResponse.Error ->
                                remoteResponse.error.showAlert(activity)
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // The incoming error is not shown. Instead a new RemoteError with
                // ErrorStatus.Networking is built, and its alert is raised directly on the calling
                // thread, without the main-dispatcher launch used above.
                when (val remoteResponse =
                    RemoteResponse.createError(
                        RemoteError(ErrorStatus.Networking)
                    )) {
                    is RemoteResponse.Success ->
                        AlertDialogBuilder.show(
                            activity,
                            activity.getString(
                                R.string.confirmation_code_message,
                                remoteResponse.body
                            ),
                            DialogButton.OK,
                            null
                        )
                    is RemoteResponse.Error ->
                        remoteResponse.error.showAlert(activity)
                }
            }
        }
    }
}
