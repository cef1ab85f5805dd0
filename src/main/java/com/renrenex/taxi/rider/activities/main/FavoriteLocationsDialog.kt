/*
 * Shows the rider's saved addresses in a single-choice dialog over MainActivity. An empty list
 * only raises a warning. Picking an entry moves the map to it and fills the search field.
 */
package com.renrenex.taxi.rider.activities.main

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.utils.AlerterHelper
import com.renrenex.taxi.rider.R

fun MainActivity.showFavoriteLocations(item: ArrayList<Address>){

    val response = RemoteResponse.createSuccess(
        item
    )

    if (response is RemoteResponse.Success) {
        if (response.body.isEmpty()) {
            AlerterHelper.showWarning(
                this@showFavoriteLocations,
                this@showFavoriteLocations.getString(R.string.warning_no_favorite_place)
            )
        } else {
            // Every entry needs a non-null address, or !! throws before the dialog opens. The
            // array keeps response.body's order, so the click index i maps straight back to it.
            val addresses = response.body.map {
                it.address!!
            }.toTypedArray()


            // Passing -1 as the checked item opens the list with nothing preselected.
            MaterialAlertDialogBuilder(this)
                .setTitle("Locations")
                .setSingleChoiceItems(
                    addresses, -1
                ) { _, i ->
                    val loc = response.body[i].location
                    // An entry without a location leaves the camera where it is but still sets the
                    // search text.
                    if (loc != null)
                        mMap!!.animateCamera(
                            CameraUpdateFactory.newLatLng(
                                loc
                            )
                        )
                    binding.searchText.setText(response.body[i].address)
                }.show()
        }
    } else if (response is RemoteResponse.Error) {
        response.error.showAlert(this@showFavoriteLocations)
    }
}
