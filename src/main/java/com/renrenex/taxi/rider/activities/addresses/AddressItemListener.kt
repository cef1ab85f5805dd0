package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.addresses.adapters.AddressesRecyclerViewAdapter

/**
 * Row callbacks for the address list. outer.outer is the screen, which shows the dialogs and
 * supplies strings.
 */
class AddressItemListener(val handler: AddressesRefreshHandler) : AddressesRecyclerViewAdapter.OnAddressItemInteractionListener {
    val outer: RefreshAddressesCall
        get() = handler

    override fun onEdit(address: Address) {
        outer.outer.showEditAddressDialog(address)
    }

    /**
     * Nothing is sent here. The delete request goes out only from the confirmation callback.
     */
    override fun onDelete(address: Address) {
        AlertDialogBuilder.show(
            outer.outer,
            outer.outer.getString(R.string.question_delete_address),
            AlertDialogBuilder.DialogButton.OK_CANCEL,
            DeleteAddressConfirmation(this, address)
        )
    }

}
