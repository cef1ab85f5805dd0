/*
 * Turns the socket reply to a payment-link request into UI action on the charge-account screen. A
 * success body that is already a GetPaymentLinkResult, or a JSONObject that Moshi decodes into
 * one, opens PaymentActivity with the link's url under the "redirectionUrl" extra. A JSONObject
 * carrying both "message" and "status" is decoded as a RemoteError. Any other body, a decoding
 * exception or a transport error becomes a RemoteError whose alert is shown. Every path first
 * clears binding.waitingForPayment, and all but the transport-error path do their UI work in a
 * coroutine on the main dispatcher. The class is itself a function type, so an instance can be
 * handed over directly as a callback that takes the response.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.content.Intent
import android.util.Log

import com.renrenex.taxi.common.activities.payment.PaymentActivity
import com.renrenex.taxi.common.networking.socket.GetPaymentLinkResult
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class ChargeAccountCheckoutHandler(private val activity: ChargeAccountActivity) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    /**
     * The outer when splits on the transport outcome, and only a Success body is inspected
     * further, by its runtime type.
     */
    override fun invoke(it: RemoteResponse<Any, SocketClientError>) {
        when (it) {
            is RemoteResponse.Success -> {
                val data = it.body

                // An already typed result needs no decoding; it is wrapped as a success so the
                // shared dispatch below opens the payment screen.
                if(data is GetPaymentLinkResult) {
                    GlobalScope.launch(Dispatchers.Main) {
                        val res = RemoteResponse.createSuccess(data)
                        // Cleared before branching, so the waiting state ends whether the link
                        // opens or an alert shows.
                        activity.binding.waitingForPayment = false
                        when (res) {
                            is RemoteResponse.Success -> {
                                val i = Intent(activity, PaymentActivity::class.java)
                                i.putExtra("redirectionUrl", res.body.url)
                                // The payment screen's result comes back through the activity's
                                // onActivityResult with request code 244.
                                activity.startActivityForResult(i, 244)
                            }

                            is RemoteResponse.Error -> {
                                res.error.showAlert(activity)
                            }
                        }
                    }
                } else if (data is JSONObject) {
                    try {
                        // Re-parses the body's text into a fresh JSONObject, and the key checks
                        // and Moshi adapters below read from that text.
                        val json = JSONObject(data.toString())
                        // A body with both keys is an error payload; for example {"status":…,
                        // "message":…} goes to RemoteError, while {"url":…} falls through to
                        // GetPaymentLinkResult.
                        if (json.has("message") && json.has("status")) {
                            val err = Adapters.moshi.adapter(RemoteError::class.java).fromJson(json.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                // Wraps the server's own error so its showAlert reports it.
                                val res: RemoteResponse<GetPaymentLinkResult, RemoteError> = RemoteResponse.createError(err!!)
                                activity.binding.waitingForPayment = false
                                when (res) {
                                    is RemoteResponse.Success -> {
                                        val i = Intent(activity, PaymentActivity::class.java)
                                        i.putExtra("redirectionUrl", res.body.url)
                                        activity.startActivityForResult(i, 244)
                                    }

                                    is RemoteResponse.Error -> {
                                        res.error.showAlert(activity)
                                    }
                                }
                            }
                        } else {
                            // Any other object is decoded as a payment link, whose url becomes the
                            // PaymentActivity extra.
                            val decoded = Adapters.moshi.adapter(GetPaymentLinkResult::class.java).fromJson(json.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                val res = RemoteResponse.createSuccess(decoded!!)
                                activity.binding.waitingForPayment = false
                                when (res) {
                                    is RemoteResponse.Success -> {
                                        val i = Intent(activity, PaymentActivity::class.java)
                                        i.putExtra("redirectionUrl", res.body.url)
                                        activity.startActivityForResult(i, 244)
                                    }

                                    is RemoteResponse.Error -> {
                                        res.error.showAlert(activity)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Logs under the tag "Failed to decode object", then reports the failure
                        // to the user as FailedEncoding.
                        Log.e("Failed to decode object", e.message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            val res: RemoteResponse<GetPaymentLinkResult, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                            activity.binding.waitingForPayment = false
                            when (res) {
                                is RemoteResponse.Success -> {
                                    val i = Intent(activity, PaymentActivity::class.java)
                                    i.putExtra("redirectionUrl", res.body.url)
                                    activity.startActivityForResult(i, 244)
                                }

                                is RemoteResponse.Error -> {
                                    res.error.showAlert(activity)
                                }
                            }
                        }
                    }
                } else {
                    // A body that is neither a typed result nor a JSONObject cannot be read, so it
                    // is reported as FailedEncoding too.
                    GlobalScope.launch(Dispatchers.Main) {
                        val res: RemoteResponse<GetPaymentLinkResult, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                        activity.binding.waitingForPayment = false
                        when (res) {
                            is RemoteResponse.Success -> {
                                val i = Intent(activity, PaymentActivity::class.java)
                                i.putExtra("redirectionUrl", res.body.url)
                                activity.startActivityForResult(i, 244)
                            }

                            is RemoteResponse.Error -> {
                                res.error.showAlert(activity)
                            }
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // The client's own error detail is not passed on, so every transport failure shows
                // the Networking status. This branch runs on the caller's thread rather than in a
                // main-dispatcher coroutine.
                val res: RemoteResponse<GetPaymentLinkResult, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.Networking))
                activity.binding.waitingForPayment = false
                when (res) {
                    is RemoteResponse.Success -> {
                        val i = Intent(activity, PaymentActivity::class.java)
                        i.putExtra("redirectionUrl", res.body.url)
                        activity.startActivityForResult(i, 244)
                    }

                    is RemoteResponse.Error -> {
                        res.error.showAlert(activity)
                    }
                }
            }
        }
    }

}
