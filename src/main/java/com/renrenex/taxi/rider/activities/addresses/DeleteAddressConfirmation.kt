/*
 * Handles the answer to the delete confirmation dialog. On OK it sends a DeleteAddress request for
 * the address's id through the shared socket dispatcher, and DeleteAddressResultHandler receives
 * the reply.
 */
package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.networking.socket.DeleteAddress

internal class DeleteAddressConfirmation(val listener: AddressItemListener, private val address: Address): AlertDialogEvent {
    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
        // Any other answer, such as cancel, sends nothing and leaves the list unchanged.
        if (result == AlertDialogBuilder.DialogResult.OK) {
            val param = DeleteAddress(address.id)
            SocketNetworkDispatcher.instance.dispatch(param.event, param.params, DeleteAddressResultHandler(this, result))
        }
    }


}
