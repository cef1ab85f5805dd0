/*
 * Renders a rider's saved addresses into the activity's recycler view and reloads them after
 * changes. showAddresses wraps the given list in a RemoteResponse, then shows either an empty
 * state or a fresh adapter, and wires each row's edit and delete actions back to the activity. A
 * confirmed delete sends a DeleteAddress request through the socket dispatcher. Whatever the
 * reply, one of the AddressesActivity extensions below runs on the main thread, and each of them
 * ends in refreshAddresses, so the list is fetched again after success or failure.
 */
package com.renrenex.taxi.rider.activities.addresses

import androidx.recyclerview.widget.LinearLayoutManager
import com.renrenex.taxi.common.components.StatefulRecyclerView
import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.addresses.adapters.AddressesRecyclerViewAdapter
import com.renrenex.taxi.rider.networking.socket.DeleteAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each call that has rows installs a new adapter and layout manager rather than updating the
 * existing ones.
 */
fun showAddresses(activity: AddressesActivity, item: ArrayList<Address>) {
    when (val res = RemoteResponse.createSuccess(item)) {
        is RemoteResponse.Success -> {
            // An empty list only switches to the EMPTY state; no adapter or layout manager is set
            // on this path.
            if (res.body.isEmpty()) {
                activity.binding.recyclerView.invokeState(StatefulRecyclerView.EMPTY)
            } else {
                activity.binding.recyclerView.invokeState(StatefulRecyclerView.ROWS)
                val rcAdapter =
                    AddressesRecyclerViewAdapter(res.body, object : AddressesRecyclerViewAdapter.OnAddressItemInteractionListener {
                        override fun onEdit(address: Address) {
                            activity.showEditAddressDialog(address)
                        }

                        override fun onDelete(address: Address) {
                            AlertDialogBuilder.show(
                                activity,
                                activity.getString(R.string.question_delete_address),
                                AlertDialogBuilder.DialogButton.OK_CANCEL,
                                object : AlertDialogEvent {
                                    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
                                        // Cancel, or any answer other than OK, sends nothing and
                                        // leaves the row as it is.
                                        if (result != AlertDialogBuilder.DialogResult.OK) return
                                        // Only the address id goes into the request. The row is
                                        // not removed locally; the reload after the reply is what
                                        // shows the deletion.
                                        val request = DeleteAddress(address.id)
                                        SocketNetworkDispatcher.instance.dispatch(
                                            request.event,
                                            request.params
                                        ) { response ->
                                            // Reload the list on the main thread whatever the outcome
                                            when (response) {
                                                is RemoteResponse.Success -> CoroutineScope(Dispatchers.Main).launch {
                                                    activity.refreshAfterEmptySuccess(response)
                                                }
                                                is RemoteResponse.Error -> CoroutineScope(Dispatchers.Main).launch {
                                                    activity.refreshAfterError(response.error)
                                                }
                                            }
                                        }
                                    }
                                })
                        }
                    })
                val linearLayoutManager = LinearLayoutManager(activity)
                linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                // With auto-measure off and a fixed size declared, the recycler view keeps the
                // size its layout gives it instead of resizing to its rows when the adapter
                // changes.
                linearLayoutManager.isAutoMeasureEnabled = false
                activity.binding.recyclerView.setHasFixedSize(true)
                activity.binding.recyclerView.layoutManager = linearLayoutManager
                activity.binding.recyclerView.adapter = rcAdapter
            }
        }
        is RemoteResponse.Error -> res.error.showAlert(activity)
    }
}

/**
 * Expects a Success whose body is an EmptyClass. Any other response or body type throws
 * ClassCastException on these casts before refreshAddresses is reached.
 */
fun AddressesActivity.refreshAfterEmptySuccess(response: RemoteResponse<*, *>) {
    RemoteResponse.createSuccess((response as RemoteResponse.Success<*, *>).body as EmptyClass)
    refreshAddresses()
}

/**
 * Reached after a failed delete; this function shows no alert itself and simply reloads the list.
 */
fun AddressesActivity.refreshAfterError(e: RemoteError) {
    RemoteResponse.createError(e)
    refreshAddresses()
}

/**
 * Accepts a body of any type and has no cast, so unlike refreshAfterEmptySuccess it cannot throw
 * before reloading.
 */
fun AddressesActivity.refreshAfterSuccess(item: Any) {
    RemoteResponse.createSuccess(item)
    refreshAddresses()
}

/**
 * Wraps a FailedEncoding status in a RemoteError, then reloads the same way as the other refresh
 * functions.
 */
fun AddressesActivity.refreshAfterEncodingError() {
    RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
    refreshAddresses()
}
