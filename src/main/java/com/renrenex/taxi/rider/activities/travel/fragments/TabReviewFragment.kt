/*
 * Lets a rider rate a trip with a star bar and a text note, and sends the review to the server
 * over the socket connection. onCreateView inflates the layout through data binding and wires two
 * listeners: a rating change enables the save button, and the button click builds a Review, wraps
 * it in a ReviewDriver request and dispatches it. Each result is first passed to the travel
 * activity's review response handler, then sorted by body type. JSONObject bodies holding both
 * status and message are read as RemoteError, other JSON objects as EmptyClass, and other body
 * types or decode exceptions become FailedEncoding errors.
 */
package com.renrenex.taxi.rider.activities.travel.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.databinding.DataBindingUtil
import com.renrenex.taxi.common.components.BaseFragment
import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.models.Review
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.databinding.FragmentTravelReviewBinding
import com.renrenex.taxi.rider.activities.travel.OnReviewTravelResponseHandler
import com.renrenex.taxi.rider.activities.travel.TravelActivity
import com.renrenex.taxi.rider.networking.socket.ReviewDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Screen for reviewing a trip; its click handler needs the fragment to be attached to a
 * TravelActivity.
 */
class TabReviewFragment : BaseFragment() {
    /**
     * Set in onCreateView; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentTravelReviewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_travel_review, container, false)
        // The listener runs on any rating change, whether made by the user or by code, because
        // fromUser is not checked.
        binding.ratingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                binding.buttonSaveReview.isEnabled = true
            }
        // The rating is truncated before scaling, so 3.5 stars gives toInt 3, which times 20 is
        // 60, and 5 stars gives 100.
        binding.buttonSaveReview.setOnClickListener { v ->
            // Stars (0-5) are sent as a 0-100 score
            val review = Review(binding.ratingBar.rating.toInt() * 20, binding.reviewText.text.toString(), 0)
            val request = ReviewDriver(review)
            // The request supplies both the socket event name and its parameters, and the lambda
            // receives the result.
            SocketNetworkDispatcher.instance.dispatch(
                request.event,
                request.params
            ) { result ->
                OnReviewTravelResponseHandler(requireActivity() as TravelActivity)(result)
                // After the shared handler has run, the body is sorted again by its runtime type.
                when (result) {
                    is RemoteResponse.Success -> {
                        val it = result.body
                        when (it) {
                            is EmptyClass -> {
                                // Posts the wrapped result to the main thread through a
                                // GlobalScope coroutine, which is not tied to the fragment's
                                // lifecycle.
                                GlobalScope.launch(Dispatchers.Main) {
                                    when (RemoteResponse.createSuccess(it)) {
                                        is RemoteResponse.Error -> {
                                        }
                                        is RemoteResponse.Success -> {
                                        }
                                    }
                                }
                            }
                            is JSONObject -> {
                                try {
                                    // Rebuilds a fresh JSONObject from the text form of the body
                                    // before its keys are checked.
                                    val json = JSONObject(result.body.toString())

                                    // Example: a body such as {"status": ..., "message": ...}
                                    // takes this branch, while an object lacking either key is
                                    // decoded as EmptyClass.
                                    if (json.has("message") && json.has("status")) {
                                        // Moshi maps the JSON text onto RemoteError, and any parse
                                        // exception here is caught by the catch below.
                                        val data = Adapters.moshi.adapter(RemoteError::class.java)
                                            .fromJson(
                                                json.toString()
                                            )
                                        GlobalScope.launch(Dispatchers.Main) {
                                            when (RemoteResponse.createError(data!!)) {
                                                is RemoteResponse.Error -> {
                                                }
                                                is RemoteResponse.Success -> {
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // Reached when the object lacks status, message or both.
                                        val data =
                                            Adapters.moshi.adapter(EmptyClass::class.java)
                                                .fromJson(json.toString())
                                        GlobalScope.launch(Dispatchers.Main) {
                                            when (RemoteResponse.createSuccess(data!!)) {
                                                is RemoteResponse.Error -> {
                                                }
                                                is RemoteResponse.Success -> {
                                                }
                                            }
                                        }
                                    }
                                }
                                catch (ex: Exception) {
                                    // The first argument is used as the log tag, and the exception
                                    // message is the logged text.
                                    Log.e(
                                        "Failed to decode object",
                                        ex.message!!
                                    )
                                    // A decoding failure is wrapped as a FailedEncoding error.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        when (RemoteResponse.createError(
                                            RemoteError(ErrorStatus.FailedEncoding)
                                        )) {
                                            is RemoteResponse.Error -> {
                                            }
                                            is RemoteResponse.Success -> {
                                            }
                                        }
                                    }
                                }

                            }
                            else -> {
                                // A successful result whose body is neither EmptyClass nor
                                // JSONObject is treated as an encoding failure too.
                                GlobalScope.launch(Dispatchers.Main) {
                                    when (RemoteResponse.createError(
                                        RemoteError(ErrorStatus.FailedEncoding)
                                    )) {
                                        is RemoteResponse.Error -> {
                                        }
                                        is RemoteResponse.Success -> {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is RemoteResponse.Error -> {
                        // A transport-level error becomes a Networking error, checked directly on
                        // the callback's thread rather than inside a main-thread coroutine.
                        when (RemoteResponse.createError(RemoteError(ErrorStatus.Networking))) {
                            is RemoteResponse.Error -> {
                            }
                            is RemoteResponse.Success -> {
                            }
                        }
                    }
                }
            }
        }
        // The bound root view is returned to the fragment manager as this fragment's view.
        return binding.root
    }
}
