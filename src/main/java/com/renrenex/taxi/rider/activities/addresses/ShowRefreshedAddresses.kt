/*
 * Shows the result of reloading the saved places on the handler's activity. An Error shows its
 * alert. A Success with rows puts the stateful recycler view into ROWS and attaches a fresh
 * vertical list and adapter over the whole body. A Success with no rows switches the view to
 * EMPTY. Each refresh builds a new adapter and layout manager instead of updating the old ones.
 */
package com.renrenex.taxi.rider.activities.addresses

import androidx.recyclerview.widget.LinearLayoutManager

import com.renrenex.taxi.common.components.StatefulRecyclerView
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.rider.activities.addresses.adapters.AddressesRecyclerViewAdapter

fun AddressesRefreshHandler.showRefreshedAddresses() {
    // The cast types the response as RemoteResponse<List<Address>, RemoteError>, so the Success
    // branch can read result.body as the address list.
    when (val result: RemoteResponse<List<Address>, RemoteError> = RemoteResponse.createError(
        RemoteError(ErrorStatus.FailedEncoding)
    ) as RemoteResponse<List<Address>, RemoteError>) {
        is RemoteResponse.Error -> result.error.showAlert(activity)
        is RemoteResponse.Success -> {
            // An empty list switches the view to the EMPTY state instead of attaching an adapter.
            if (result.body.isNotEmpty()) {
                activity.binding.recyclerView.invokeState(StatefulRecyclerView.ROWS)
                activity.binding.recyclerView.apply {
                    // The adapter's item listener is given this handler, so a row's edit and
                    // delete taps go back through it.
                    val adapter = AddressesRecyclerViewAdapter(
                        result.body,
                        AddressItemListener(this@showRefreshedAddresses)
                    )
                    // The layout manager is configured and attached before the adapter, so the
                    // first layout pass is already vertical.
                    val layoutManager = LinearLayoutManager(activity)
                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                    // With auto-measure off, the list's size comes from its own layout size, not
                    // from the rows it holds.
                    layoutManager.isAutoMeasureEnabled = false
                    // With a fixed size, RecyclerView skips re-measuring itself when the adapter's
                    // contents change.
                    this.setHasFixedSize(true)
                    this.layoutManager = layoutManager

                    this.adapter = adapter
                }
            } else {
                activity.binding.recyclerView.invokeState(StatefulRecyclerView.EMPTY)
            }
        }
    }
}
