/*
 * Handles a tap in an address choice dialog by moving the map camera to the chosen address, when
 * it has a location, and copying its text into the search field.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.DialogInterface
import com.google.android.gms.maps.CameraUpdateFactory
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse

class AddressChoiceListener(
    private val response: RemoteResponse<out Any, RemoteError>,
    private val activity: MainActivity,
) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // The response must be a Success whose body is an ArrayList<Address>, and i indexes it in
        // the dialog's item order.
        val loc = (response as RemoteResponse.Success<*, *>).body as ArrayList<Address>
        if (loc[i].location != null)
            activity.mMap!!.animateCamera(
                CameraUpdateFactory.newLatLng(
                    loc[i].location
                )
            )
        activity.binding.searchText.setText(loc[i].address)
    }
}
