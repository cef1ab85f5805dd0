/*
 * Handles taps on the main screen's floating search bar action menu. The favorites item sends a
 * socket request for saved addresses, the voice item starts speech recognition, and the location
 * item moves to the current position. For favorites, the dispatcher's callback decodes a JSON
 * array body into a list of Address using the shared Moshi instance, then hands the list to the
 * activity on the main coroutine dispatcher. A non-array body, a decode failure or a remote error
 * is instead wrapped as a RemoteError response, and that error shows its alert on the activity.
 * All UI work goes through the single activity passed to the constructor.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.DialogInterface
import android.util.Log
import android.view.MenuItem
import com.arlib.floatingsearchview.FloatingSearchView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.common.utils.AlerterHelper
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.networking.socket.GetAddresses
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Keeps the MainActivity for its whole life and reaches into its map, view binding and helper
 * methods, so every branch depends on that activity's current state.
 */
internal class MenuItemListener(private val activity: MainActivity): FloatingSearchView.OnMenuItemClickListener {
    /**
     * Branches on the menu item's id. Ids other than the three handled here fall through the when
     * with no effect.
     */
    override fun onActionMenuItemSelected(item: MenuItem) {
        when (item.itemId) {
            R.id.action_favorites -> {
                // GetAddresses supplies the socket event name and parameters, and a fresh request
                // object is built on each tap.
                val request = GetAddresses()
                // The whole favorites flow runs inside this callback. The decode and fallback
                // branches launch on Dispatchers.Main before they touch the activity.
                SocketNetworkDispatcher.instance.dispatch(request.event, request.params) { result ->
                    if (result is RemoteResponse.Success) {
                        // Only an array body is decoded. Any other body shape, such as an object
                        // or a string, goes to the FailedEncoding branch further down.
                        if (result.body is JSONArray) {
                            try {
                                // The element type is erased at runtime, so Moshi is given the
                                // reflected List<Address> type explicitly rather than inferring it
                                // from the variable's declared type.
                                val listType: ParameterizedType = Types.newParameterizedType(List::class.java, Address::class.java)
                                val adapter: JsonAdapter<ArrayList<Address>> = Adapters.moshi.adapter(listType)
                                // Turns the JSONArray back into a string so Moshi can parse it.
                                // Any element that does not fit Address throws and lands in the
                                // catch below.
                                val addresses = adapter.fromJson(result.body.toString())
                                // Switches to the main dispatcher before the activity is asked to
                                // show the decoded list.
                                GlobalScope.launch(Dispatchers.Main) {
                                    activity.showFavoriteLocations(addresses!!)
                                }
                            } catch (e: Exception) {
                                Log.e("Failed to decode array", e.message!!)
                                // Decoding failed: report it as an encoding error on the main thread
                                GlobalScope.launch(Dispatchers.Main) {
                                    // Maps the decode failure to ErrorStatus.FailedEncoding, which
                                    // is the same status used for a non-array body. The user
                                    // therefore sees one kind of error for both cases.
                                    val newResponse: RemoteResponse<ArrayList<Address>, RemoteError> = RemoteResponse.createError(
                                            RemoteError(
                                                    ErrorStatus.FailedEncoding
                                            )
                                    )

                                    if (newResponse is RemoteResponse.Success) {
                                        if ((newResponse.body as ArrayList<Address>).isEmpty()) {
                                            AlerterHelper.showWarning(activity, activity.getString(R.string.warning_no_favorite_place))
                                        } else {
                                            val addresses = (newResponse.body as ArrayList<Address>).map { it.address!! }.toTypedArray()
                                            val dialog = MaterialAlertDialogBuilder(activity)
                                                    .setTitle("Locations")
                                                    .setSingleChoiceItems(addresses, -1) { _: DialogInterface, item: Int ->
                                                        val addresses = (newResponse.body as ArrayList<Address>)
                                                        if (addresses[item].location != null) {
                                                            activity.mMap!!.animateCamera(CameraUpdateFactory.newLatLng(addresses[item].location))
                                                        }
                                                        activity.binding.searchText.setText(addresses[item].address)
                                                    }
                                            dialog.show()
                                        }
                                    } else if (newResponse is RemoteResponse.Error) {
                                        // The RemoteError renders its own alert against the
                                        // activity.
                                        newResponse.error.showAlert(activity)
                                    }
                                }
                            }
                        } else {
                            // A successful response whose body is not a JSONArray is treated as an
                            // encoding failure, not as an empty list, and is handled on the main
                            // dispatcher.
                            GlobalScope.launch(Dispatchers.Main) {
                                // Builds the error response with ErrorStatus.FailedEncoding;
                                // nothing from the received body is carried into it.
                                val newResponse: RemoteResponse<ArrayList<Address>, RemoteError> = RemoteResponse.createError(
                                        RemoteError(
                                                ErrorStatus.FailedEncoding
                                        )
                                )

                                if (newResponse is RemoteResponse.Success) {
                                    if ((newResponse.body as ArrayList<Address>).isEmpty()) {
                                        AlerterHelper.showWarning(activity, activity.getString(R.string.warning_no_favorite_place))
                                    } else {
                                        val addresses = (newResponse.body as ArrayList<Address>).map { it.address!! }.toTypedArray()
                                        val dialog = MaterialAlertDialogBuilder(activity)
                                                .setTitle("Locations")
                                                .setSingleChoiceItems(addresses, -1) { _: DialogInterface, item: Int ->
                                                    val addresses = (newResponse.body as ArrayList<Address>)
                                                    if (addresses[item].location != null) {
                                                        activity.mMap!!.animateCamera(CameraUpdateFactory.newLatLng(addresses[item].location))
                                                    }
                                                    activity.binding.searchText.setText(addresses[item].address)
                                                }
                                        dialog.show()
                                    }
                                } else if (newResponse is RemoteResponse.Error) {
                                    // Shows the FailedEncoding alert for the non-array body on the
                                    // activity.
                                    newResponse.error.showAlert(activity)
                                }
                            }
                        }
                    } else if (result is RemoteResponse.Error) {
                        // A remote error is reported as ErrorStatus.Networking, and the error held
                        // in result is not passed on. Unlike the branches above, this path does
                        // not launch on the main dispatcher before touching the activity.
                        val newResponse: RemoteResponse<ArrayList<Address>, RemoteError> =
                                RemoteResponse.createError(
                                        RemoteError(
                                                ErrorStatus.Networking
                                        )
                                )
                        if (newResponse is RemoteResponse.Success) {
                            if ((newResponse.body as ArrayList<Address>).isEmpty()) {
                                AlerterHelper.showWarning(activity, activity.getString(R.string.warning_no_favorite_place))
                            } else {
                                val addresses = (newResponse.body as ArrayList<Address>).map { it.address!! }.toTypedArray()
                                val dialog = MaterialAlertDialogBuilder(activity)
                                        .setTitle("Locations")
                                        .setSingleChoiceItems(addresses, -1) { _: DialogInterface, item: Int ->
                                            val addresses = (newResponse.body as ArrayList<Address>)
                                            if (addresses[item].location != null) {
                                                activity.mMap!!.animateCamera(CameraUpdateFactory.newLatLng(addresses[item].location))
                                            }
                                            activity.binding.searchText.setText(addresses[item].address)
                                        }
                                dialog.show()
                            }
                        } else if (newResponse is RemoteResponse.Error) {
                            // Shows the networking alert on the activity.
                            newResponse.error.showAlert(activity)
                        }
                    }
                }
            }
            // Voice search is delegated entirely to the activity; this listener passes nothing to
            // it.
            R.id.action_voice_rec -> activity.displaySpeechRecognizer()
            // Moving the view to the current location is likewise left entirely to the activity,
            // with no request sent from here.
            R.id.action_location -> activity.gotoCurrentLocation()
        }
    }

}
