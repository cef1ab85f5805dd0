/*
 * Handles the answer to an address delete-confirmation dialog. An OK answer sends a DeleteAddress
 * request for this address over the socket dispatcher, and AddressDeleteResponseHandler gets the
 * reply, reaching the activity through this event's listener.
 */
package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.networking.socket.DeleteAddress

class AddressDeleteDialogEvent(val listener: AddressItemListener, private val address: Address) :
    AlertDialogEvent {
    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
        // Any other answer sends nothing, so the address list stays as it is.
        if(result == AlertDialogBuilder.DialogResult.OK) {
            val request = DeleteAddress(address.id)
            SocketNetworkDispatcher.instance.dispatch(request.event, request.params, AddressDeleteResponseHandler(this, result))
        }

    }

}
