/*
 * Turns the socket reply to an address-list request into the state of the activity's
 * StatefulRecyclerView. Moshi decodes a JSONArray body into Address objects, which are shown as
 * rows, or as the empty state when there are none. When decoding fails, the handler passes control
 * back to the activity through handleRefreshResponse. A body that is not an array leads to
 * showRefreshedAddresses. A transport error becomes a Networking RemoteError. Each bound adapter
 * gets an AddressItemListener built on this handler, and the delete flow later uses that listener
 * to reach activity.refreshAddresses.
 */
package com.renrenex.taxi.rider.activities.addresses

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrenex.taxi.common.components.StatefulRecyclerView
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.activities.addresses.adapters.AddressesRecyclerViewAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray

class AddressesRefreshHandler(val activity: AddressesActivity): (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(it: RemoteResponse<Any, SocketClientError>) {

        if(it is RemoteResponse.Success) {
            if(it.body is JSONArray) {
                // Declared outside the try so the value can be read after it and by the coroutine
                // below. It is nullable because Moshi's fromJson returns a nullable result.
                val list: ArrayList<Address>?

                try {
                    // Moshi needs a parameterized Type to decode a generic list. MutableList maps
                    // to java.util.List, and Moshi's collection adapter builds an ArrayList, which
                    // matches the declared adapter type.
                    val listType = Types.newParameterizedType(
                        MutableList::class.java,
                        Address::class.java
                    )

                    val adapter: JsonAdapter<ArrayList<Address>> =
                        Adapters.moshi.adapter(listType)
                    list = adapter.fromJson(it.body.toString())
                } catch (e: Exception) {
                    Log.e("Failed to decode array", e.message!!)
                    GlobalScope.launch(Dispatchers.Main) {
                        reportArrayDecodeFailure()
                    }

                    // Leaving here is required. list is a val assigned only inside the try, so it
                    // has no value to show after a failed decode.
                    return;
                }

                GlobalScope.launch (Dispatchers.Main) {
                    loadAddressList(list)
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    reportNonArray()
                }
            }
        } else if(it is RemoteResponse.Error) {
            // The incoming error is dropped. A Networking RemoteError is built and cast to the
            // list response type that this when inspects.
            when (val res: RemoteResponse<ArrayList<Address>, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.Networking, null)) as RemoteResponse<ArrayList<Address>, RemoteError>) {
                is RemoteResponse.Success -> {
                    if(res.body.isEmpty()) {
                        activity.binding.recyclerView.invokeState(StatefulRecyclerView.EMPTY)
                    } else {
                        activity.binding.recyclerView.invokeState(StatefulRecyclerView.ROWS)

                        // This branch builds the same adapter and layout manager as showAddresses.
                        val adapter = AddressesRecyclerViewAdapter(res.body, AddressItemListener(this))
                        val layoutManager =  LinearLayoutManager(activity)
                        layoutManager.orientation = RecyclerView.VERTICAL
                        layoutManager.isAutoMeasureEnabled = false
                        activity.binding.recyclerView.setHasFixedSize(true)
                        activity.binding.recyclerView.layoutManager = layoutManager
                        activity.binding.recyclerView.adapter = adapter
                    }

                }
                is RemoteResponse.Error -> {
                    res.error.showAlert(activity)
                }
            }
        }
    }

    private fun loadAddressList(list: ArrayList<Address>?) {
        // The !! relies on the body having been a JSONArray. Moshi decodes an array into a list
        // rather than into null.
        showAddresses(RemoteResponse.createSuccess(list!!))
    }

    private fun reportArrayDecodeFailure() {
        // The activity's own handler deals with a body that was an array but could not be decoded.
        activity.handleRefreshResponse()
    }

    private fun reportNonArray() {
        // A success whose body is not a JSONArray goes to showRefreshedAddresses and shows no
        // rows.
        showRefreshedAddresses()
    }

    private fun showAddresses(res: RemoteResponse<ArrayList<Address>, RemoteError>) {
        when (res) {
            is RemoteResponse.Success -> {
                // The EMPTY state is used for an empty list, and ROWS when there are rows to bind.
                if(res.body.isEmpty()) {
                    activity.binding.recyclerView.invokeState(StatefulRecyclerView.EMPTY)
                } else {
                    activity.binding.recyclerView.invokeState(StatefulRecyclerView.ROWS)

                    // Each refresh creates a new adapter and layout manager, replacing whatever
                    // the view held. The listener wraps this handler so that row actions can reach
                    // the activity.
                    val adapter = AddressesRecyclerViewAdapter(res.body, AddressItemListener(this))
                    val layoutManager =  LinearLayoutManager(activity)
                    layoutManager.orientation = RecyclerView.VERTICAL
                    // Auto-measure is turned off, and setHasFixedSize(true) tells RecyclerView
                    // that item changes never change its own size, so layout passes skip measuring
                    // it again.
                    layoutManager.isAutoMeasureEnabled = false
                    activity.binding.recyclerView.setHasFixedSize(true)
                    activity.binding.recyclerView.layoutManager = layoutManager
                    activity.binding.recyclerView.adapter = adapter
                }
            }
            is RemoteResponse.Error -> {
                // The alert is shown on the activity, and the list keeps whatever state it had
                // before.
                res.error.showAlert(activity)
            }
        }
    }
}
