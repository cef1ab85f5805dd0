package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.addresses.adapters.AddressesRecyclerViewAdapter

/**
 * Routes row actions back to the activity held by the refresh handler.
 */
class AddressItemListener(val handler: AddressesRefreshHandler) : AddressesRecyclerViewAdapter.OnAddressItemInteractionListener {
    override fun onEdit(address: Address) {
        handler.activity.showEditAddressDialog(address)
    }

    /**
     * The address is deleted only after the user confirms in an OK/Cancel dialog.
     */
    override fun onDelete(address: Address) {
        AlertDialogBuilder.show(handler.activity, handler.activity.getString(R.string.question_delete_address), AlertDialogBuilder.DialogButton.OK_CANCEL, AddressDeleteDialogEvent(this, address))

    }
}
