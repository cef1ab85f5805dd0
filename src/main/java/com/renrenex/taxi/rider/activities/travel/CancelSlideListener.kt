/*
 * When the rider finishes the slide gesture, this listener sends a cancel event through the shared
 * socket dispatcher and turns the reply into a success or an error for the TravelActivity. An
 * EmptyClass body, or a JSON object lacking either "message" or "status", counts as success: the
 * trip is marked RiderCanceled and the page is refreshed. A JSON object with both keys is decoded
 * as a RemoteError and shown as an alert. Any other body, or a decoding exception, shows a
 * FailedEncoding alert, and a transport error shows a Networking alert.
 */
package com.renrenex.taxi.rider.activities.travel

import android.util.Log
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.Cancel
import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest
import com.renrenex.taxi.common.utils.Adapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ng.max.slideview.SlideView
import org.json.JSONObject

/**
 * The activity is held for the listener's lifetime and receives every status update and alert.
 */
internal class CancelSlideListener(private val activity: TravelActivity) : SlideView.OnSlideCompleteListener {

	override fun onSlideComplete(view: SlideView) {

		val event: SocketRequest = Cancel()
		val networkDispatcher = SocketNetworkDispatcher.instance

		// The reply arrives in this callback, and every branch below ends in exactly one success
		// or alert path.
		networkDispatcher.dispatch(event.event, event.params) { result ->
			when (result) {
				is RemoteResponse.Success -> {
					when (result.body) {
						is EmptyClass -> {
							// Activity updates are moved onto the main dispatcher before touching
							// the UI.
							GlobalScope.launch(Dispatchers.Main) {
								// Because the body is wrapped as Success, this block always takes
								// the Success arm.
								val finalResult: RemoteResponse<EmptyClass, RemoteError> = RemoteResponse.createSuccess(result.body)
								when (finalResult) {
									is RemoteResponse.Success -> {
										// The status is set first, so refreshPage runs with the
										// trip already RiderCanceled.
										activity.updateTravelStatus(Request.Status.RiderCanceled)
										activity.refreshPage()
									}
									is RemoteResponse.Error -> {
										finalResult.error.showAlert(activity)
									}
								}
							}
						}
						is JSONObject -> {
							try {
								// The body is parsed again from its string form, so the key checks
								// and the adapter read this new object.
								val jsonObject = JSONObject(result.body.toString())
								// Both keys are required for the error path. For example,
								// {"message":"x"} alone falls through to the success branch.
								if (jsonObject.has("message") && jsonObject.has("status")) {
									val body = Adapters.moshi.adapter(RemoteError::class.java).fromJson(jsonObject.toString())
									GlobalScope.launch(Dispatchers.Main) {
										val finalResult: RemoteResponse<EmptyClass, RemoteError> = RemoteResponse.createError(body!!)
										when (finalResult) {
											is RemoteResponse.Success -> {
												activity.updateTravelStatus(Request.Status.RiderCanceled)
												activity.refreshPage()
											}
											is RemoteResponse.Error -> {
												finalResult.error.showAlert(activity)
											}
										}
									}
								} else {
									// A body without both keys is decoded as EmptyClass and
									// treated as a completed cancel.
									val body = Adapters.moshi.adapter(EmptyClass::class.java).fromJson(jsonObject.toString())
									GlobalScope.launch(Dispatchers.Main) {
										val finalResult: RemoteResponse<EmptyClass, RemoteError> = RemoteResponse.createSuccess(body!!)
										when (finalResult) {
											is RemoteResponse.Success -> {
												activity.updateTravelStatus(Request.Status.RiderCanceled)
												activity.refreshPage()
											}
											is RemoteResponse.Error -> {
												finalResult.error.showAlert(activity)
											}
										}
									}
								}
							} catch (e: Exception) {
								val message = e.message!!
								// Parse or decode failures are logged under this tag before the
								// generic alert is shown.
								Log.e("Failed to decode object", message)
								GlobalScope.launch(Dispatchers.Main) {
									val finalResult: RemoteResponse<EmptyClass, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
									when (finalResult) {
										is RemoteResponse.Success -> {
											activity.updateTravelStatus(Request.Status.RiderCanceled)
											activity.refreshPage()
										}
										is RemoteResponse.Error -> {
											finalResult.error.showAlert(activity)
										}
									}
								}
							}
						}
						else -> {
							// Bodies that are neither EmptyClass nor JSONObject are reported as an
							// encoding failure.
							GlobalScope.launch(Dispatchers.Main) {
								val finalResult: RemoteResponse<EmptyClass, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
								when (finalResult) {
									is RemoteResponse.Success -> {
										activity.updateTravelStatus(Request.Status.RiderCanceled)
										activity.refreshPage()
									}
									is RemoteResponse.Error -> {
										finalResult.error.showAlert(activity)
									}
								}
							}
						}
					}
				}
				is RemoteResponse.Error -> {
					// Any transport error is replaced by a generic Networking error, so the
					// original error detail is not shown. This branch calls showAlert directly,
					// without launching on the main dispatcher.
					val finalResult: RemoteResponse<EmptyClass, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.Networking))
					when (finalResult) {
						is RemoteResponse.Success -> {
							activity.updateTravelStatus(Request.Status.RiderCanceled)
							activity.refreshPage()
						}
						is RemoteResponse.Error -> {
							finalResult.error.showAlert(activity)
						}
					}
				}
			}
		}
	}
}
