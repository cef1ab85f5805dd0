/*
 * An extension on AddressesActivity, so it reaches the activity's binding, showEditAddressDialog
 * and refreshAddresses directly. It must run only after onCreate has set binding, since binding is
 * lateinit. The adapter's listener links the rows back to the activity: an edit reopens the
 * activity's own dialog, and a delete goes through a confirmation dialog from AlertDialogBuilder
 * and then a DeleteAddress request on the shared SocketNetworkDispatcher. Whatever the delete
 * reply holds, the only thing done with it is a new load through refreshAddresses. The list on
 * screen therefore changes only when that load's reply is handled, never from the delete reply
 * itself.
 */
package com.renrenex.taxi.rider.activities.addresses

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.renrenex.taxi.common.components.StatefulRecyclerView
import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.addresses.adapters.AddressesRecyclerViewAdapter
import com.renrenex.taxi.rider.networking.socket.DeleteAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Fills the address list from a refresh response: on success it builds the list with edit and
 * delete handlers, and on error it shows an alert.
 */
fun AddressesActivity.handleRefreshResponse() {
    val response:RemoteResponse<*, *> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
    // RemoteResponse is sealed with only Success and Error, so exactly one of the two branches
    // runs.
    if (response is RemoteResponse.Success<*, *>) {
        // Precondition: the body is a java.util.ArrayList. Any other type, a JSONArray included,
        // throws ClassCastException.
        val addresses = response.body as ArrayList<*>
        // An empty list only switches the view state. No adapter or layout manager is installed,
        // so any previous adapter stays attached.
        if (addresses.isEmpty()) {
            // state shown for an empty list
            binding.recyclerView.invokeState(StatefulRecyclerView.EMPTY)
        } else {
            // state shown when the list has items
            binding.recyclerView.invokeState(StatefulRecyclerView.ROWS)
            // The generic cast is not checked at runtime. A wrong element type fails only when the
            // adapter reads an item.
            val adapter = AddressesRecyclerViewAdapter(response.body as List<Address>,
                object : AddressesRecyclerViewAdapter.OnAddressItemInteractionListener {
                    // The listed object itself goes to the dialog, so a save writes the new title
                    // and text straight into this row's Address.
                    override fun onEdit(address: Address) {
                        showEditAddressDialog(address)
                    }

                    // Nothing is removed from the adapter here. The list changes only through the
                    // refreshAddresses call made after the server answers.
                    override fun onDelete(address: Address) {
                        // this@handleRefreshResponse is the activity, the context the dialog
                        // needs. A bare this here would be the listener object.
                        AlertDialogBuilder.show(this@handleRefreshResponse,
                            getString(R.string.question_delete_address),
                            AlertDialogBuilder.DialogButton.OK_CANCEL,
                            object : AlertDialogEvent {
                                // Overriding onAnswerDialog directly leaves
                                // onPositiveButtonClicked and onCancel unused. AlertDialogBuilder
                                // calls this at most once per dialog, so at most one delete
                                // request is sent per confirmation.
                                override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
                                    // Only OK sends the delete request. Cancel leaves the list as
                                    // it is.
                                    if (result == AlertDialogBuilder.DialogResult.OK) {
                                        // The server identifies the address to delete by its id
                                        // alone.
                                        val request = DeleteAddress(address.id)
                                        // With no open socket, the dispatcher calls this lambda at
                                        // once, on the calling thread, with a Networking Error.
                                        // Otherwise the lambda runs on the socket's thread, or on
                                        // Main after a timeout.
                                        SocketNetworkDispatcher.instance.dispatch(
                                            request.event,
                                            request.params
                                        ) { dispatcherResponse ->
                                            if (dispatcherResponse is RemoteResponse.Success<*, *>) {
                                                // An acknowledgement with no argument, or with JSON
                                                // null, reaches here as EmptyClass through the
                                                // dispatcher's mapping, so this is the plain success
                                                // case.
                                                if (dispatcherResponse.body is EmptyClass) {
                                                    // Every outcome of a delete ends in
                                                    // refreshAddresses, so the list reloads from the
                                                    // server whether the delete worked or not. The
                                                    // switch to Main puts the reload on the UI thread,
                                                    // because the dispatcher callback may run elsewhere.
                                                    GlobalScope.launch(Dispatchers.Main) {
                                                        RemoteResponse.createSuccess(dispatcherResponse.body)
                                                        refreshAddresses()
                                                    }
                                                } else if (dispatcherResponse.body is JSONObject) {
                                                    // A failure from either org.json or Moshi lands in
                                                    // the catch, which still refreshes the list.
                                                    try {
                                                        // The branch condition already checked the type, so
                                                        // this cast cannot fail.
                                                        val returningData =
                                                            dispatcherResponse.body as JSONObject
                                                        // Parses the text again into a separate JSONObject
                                                        // that the key checks and Moshi read from.
                                                        val jsonResponse =
                                                            JSONObject(returningData.toString())
                                                        // A body that has both "message" and "status" is
                                                        // read as a RemoteError. Any other JSON object is
                                                        // read as EmptyClass.
                                                        if (jsonResponse.has("message") && jsonResponse.has(
                                                                "status"
                                                            )
                                                        ) {
                                                            // Moshi decodes status by constant name. So
                                                            // {"status": "NotFound", "message": "x"} decodes,
                                                            // while an unknown status string throws
                                                            // JsonDataException and falls to the catch.
                                                            val jsonAdapter =
                                                                Adapters.moshi.adapter(
                                                                    RemoteError::class.java
                                                                )
                                                            val error =
                                                                jsonAdapter.fromJson(jsonResponse.toString())
                                                            GlobalScope.launch(Dispatchers.Main) {
                                                                RemoteResponse.createError(error)
                                                                refreshAddresses()
                                                            }
                                                        } else {
                                                            // EmptyClass has no properties, so every key is
                                                            // skipped: {"ok": true} decodes to an empty
                                                            // instance.
                                                            val jsonAdapter =
                                                                Adapters.moshi.adapter(
                                                                    EmptyClass::class.java
                                                                )
                                                            val body =
                                                                jsonAdapter.fromJson(jsonResponse.toString())
                                                            GlobalScope.launch(Dispatchers.Main) {
                                                                RemoteResponse.createSuccess(body)
                                                                refreshAddresses()
                                                            }
                                                        }
                                                    } catch (ex: Exception) {
                                                        // The first argument is the log tag and the
                                                        // exception's message is the logged text.
                                                        Log.e(
                                                            "Failed to decode object",
                                                            ex.message!!
                                                        )
                                                        // Like the success branches, the catch moves to Main
                                                        // before refreshing.
                                                        GlobalScope.launch(Dispatchers.Main) {
                                                            RemoteResponse.createError(
                                                                RemoteError(
                                                                    ErrorStatus.FailedEncoding
                                                                )
                                                            )
                                                            refreshAddresses()
                                                        }
                                                    }
                                                } else {
                                                    // A success body that is neither EmptyClass nor
                                                    // JSONObject is treated as an encoding failure, and
                                                    // the list still refreshes.
                                                    GlobalScope.launch(Dispatchers.Main) {
                                                        RemoteResponse.createError(
                                                            RemoteError(
                                                                ErrorStatus.FailedEncoding
                                                            )
                                                        )
                                                        refreshAddresses()
                                                    }
                                                }
                                            } else if (dispatcherResponse is RemoteResponse.Error<*, *>) {
                                                // Unlike the success branches, this one calls
                                                // refreshAddresses on the callback's own thread,
                                                // with no switch to Dispatchers.Main.
                                                RemoteResponse.createError(
                                                    RemoteError(
                                                        ErrorStatus.Networking
                                                    )
                                                )
                                                refreshAddresses()
                                            }
                                        }
                                    }
                                }
                            })
                    }
                })

            // Each refresh installs a new layout manager and adapter, replacing the ones from the
            // previous refresh.
            val llm = LinearLayoutManager(this@handleRefreshResponse)
            // LinearLayoutManager is vertical by default, and this states it explicitly.
            llm.orientation = LinearLayoutManager.VERTICAL
            // With auto-measure off, the RecyclerView does not size itself from its items. Its
            // size comes from its layout parameters.
            llm.isAutoMeasureEnabled = false
            // This tells RecyclerView that adapter content changes do not change its own size, so
            // it can skip a full relayout on item updates.
            binding.recyclerView.setHasFixedSize(true)
            binding.recyclerView.layoutManager = llm
            // Setting a new adapter makes RecyclerView drop the old rows' views and bind every row
            // again from the new list.
            binding.recyclerView.adapter = adapter
        }
    } else if (response is RemoteResponse.Error<*, *>) {
        // The error must be a RemoteError. Any other type throws ClassCastException here.
        val remoteError = response.error as RemoteError
        // showAlert shows the message, or the status name when there is none, in an OK dialog
        // whose answer is ignored.
        remoteError.showAlert(this@handleRefreshResponse)
    }
}
