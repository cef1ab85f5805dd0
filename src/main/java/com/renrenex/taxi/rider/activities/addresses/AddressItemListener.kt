/*
 * Turns taps on an address row into screen actions. Edit opens the screen's edit dialog at once.
 * Delete first asks for confirmation and passes the answer to DeleteAddressConfirmation, which
 * keeps this listener so later steps can reach the screen.
 */
package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.addresses.adapters.AddressesRecyclerViewAdapter

/**
 * Row callbacks for the address list. handler.activity is the screen, which shows the dialogs and
 * supplies strings.
 */
class AddressItemListener(val handler: AddressesRefreshHandler) : AddressesRecyclerViewAdapter.OnAddressItemInteractionListener {
    override fun onEdit(address: Address) {
        handler.activity.showEditAddressDialog(address)
    }

    /**
     * Nothing is sent to the server here; the deletion waits for the dialog answer.
     */
    override fun onDelete(address: Address) {
        AlertDialogBuilder.show(
            handler.activity,
            handler.activity.getString(R.string.question_delete_address),
            AlertDialogBuilder.DialogButton.OK_CANCEL,
            DeleteAddressConfirmation(this, address)
        )
    }

}
