/*
 * Reacts to the server's reply to a travel review, routing it by body type. An EmptyClass body
 * goes to ReviewTravelSuccessHandler, and a JSON body with both "message" and "status" goes to
 * ReviewTravelErrorHandler. Any other JSON body is decoded as EmptyClass and handled inline.
 * Inline success either marks a travel waiting for review as Finished and redraws, or confirms the
 * review was sent, drops a tab page and returns to the first tab; inline errors show an alert.
 * Decoding failures and unknown body types are reported as FailedEncoding and transport errors as
 * Networking, with most UI work launched on the main dispatcher through GlobalScope.
 */
package com.renrenex.taxi.rider.activities.travel

import android.util.Log
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.common.utils.AlerterHelper
import com.renrenex.taxi.rider.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements the function type so an instance can serve directly as a response callback; it keeps
 * the activity whose state and views each branch updates.
 */
class OnReviewTravelResponseHandler(val activity: TravelActivity) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        when (result) {
            is RemoteResponse.Success -> {
                if (result.body is EmptyClass) {
                    // An EmptyClass body is handed, together with this handler, to
                    // ReviewTravelSuccessHandler on the main dispatcher.
                    GlobalScope.launch(Dispatchers.Main) { ReviewTravelSuccessHandler(this@OnReviewTravelResponseHandler, result).run() }
                } else if (result.body is JSONObject) {
                    try {
                        // The body is re-parsed from its string form; a parse or decode failure
                        // here lands in the catch below and is reported as FailedEncoding.
                        val jsonObject = JSONObject(result.body.toString())
                        // A body carrying both "message" and "status" is an error sent by the server
                        if (jsonObject.has("message") && jsonObject.has("status")) {
                            // Decodes the body with the shared Moshi instance into a RemoteError
                            // for ReviewTravelErrorHandler.
                            val jsonAdapter = Adapters.moshi.adapter(RemoteError::class.java)
                            val error = jsonAdapter.fromJson(jsonObject.toString())
                            GlobalScope.launch(Dispatchers.Main) { ReviewTravelErrorHandler(this@OnReviewTravelResponseHandler, error!!).run() }
                        } else {
                            // A JSON body without both keys is treated as a plain acknowledgement
                            // by decoding it into EmptyClass.
                            val jsonAdapter = Adapters.moshi.adapter(EmptyClass::class.java)
                            val reviewed = jsonAdapter.fromJson(jsonObject.toString())
                            GlobalScope.launch(Dispatchers.Main) {
                                // The decoded acknowledgement is wrapped as a response and
                                // matched; the null assertion throws if decoding produced null.
                                val result = RemoteResponse.createSuccess(reviewed!!)
                                when (result) {
                                    is RemoteResponse.Success -> {
                                        // Throws if the activity has no travel. A travel still
                                        // WaitingForReview is moved to Finished and the page
                                        // redrawn; otherwise the review is confirmed instead.
                                        if (activity.travel!!.status == Request.Status.WaitingForReview) {
                                            activity.updateTravelStatus(Request.Status.Finished)
                                            activity.refreshPage()
                                        } else {
                                            AlerterHelper.showInfo(
                                                activity,
                                                activity.getString(R.string.message_review_sent)
                                            )
                                            // Removes the adapter page at index 2, then selects
                                            // the first tab; getTabAt may return null, in which
                                            // case nothing is selected.
                                            activity.travelTabsViewPagerAdapter!!.deletePage(2)
                                            activity.binding.tabLayout.getTabAt(0)?.select()
                                        }
                                    }
                                    is RemoteResponse.Error -> result.error.showAlert(activity)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Logs the decode failure, then shows the FailedEncoding error through the
                        // same branching used for a decoded reply.
                        Log.e("Failed to decode object", e.message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            val result = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                            when (result) {
                                is RemoteResponse.Success -> {
                                    if (activity.travel!!.status == Request.Status.WaitingForReview) {
                                        activity.updateTravelStatus(Request.Status.Finished)
                                        activity.refreshPage()
                                    } else {
                                        AlerterHelper.showInfo(
                                            activity,
                                            activity.getString(R.string.message_review_sent)
                                        )
                                        activity.travelTabsViewPagerAdapter!!.deletePage(2)
                                        activity.binding.tabLayout.getTabAt(0)?.select()
                                    }
                                }
                                is RemoteResponse.Error -> result.error.showAlert(activity)
                            }
                        }
                    }
                } else {
                    // A Success body that is neither EmptyClass nor JSONObject, for example a
                    // plain String, is reported as FailedEncoding.
                    GlobalScope.launch(Dispatchers.Main) {
                        val result = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
                        when (result) {
                            is RemoteResponse.Success -> {
                                if (activity.travel!!.status == Request.Status.WaitingForReview) {
                                    activity.updateTravelStatus(Request.Status.Finished)
                                    activity.refreshPage()
                                } else {
                                    AlerterHelper.showInfo(
                                        activity,
                                        activity.getString(R.string.message_review_sent)
                                    )
                                    activity.travelTabsViewPagerAdapter!!.deletePage(2)
                                    activity.binding.tabLayout.getTabAt(0)?.select()
                                }
                            }
                            is RemoteResponse.Error -> result.error.showAlert(activity)
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // A transport failure drops the SocketClientError and reports a Networking error
                // instead; unlike the other branches, this runs on the caller's thread rather than
                // in a launched coroutine.
                val result = RemoteResponse.createError(RemoteError(ErrorStatus.Networking))
                when (result) {
                    is RemoteResponse.Success -> {
                        if (activity.travel!!.status == Request.Status.WaitingForReview) {
                            activity.updateTravelStatus(Request.Status.Finished)
                            activity.refreshPage()
                        } else {
                            AlerterHelper.showInfo(activity, activity.getString(R.string.message_review_sent))
                            activity.travelTabsViewPagerAdapter!!.deletePage(2)
                            activity.binding.tabLayout.getTabAt(0)?.select()
                        }
                    }
                    is RemoteResponse.Error -> result.error.showAlert(activity)
                }
            }
        }
    }
}
