/*
 * Lists, adds and edits the rider's saved addresses through the shared socket dispatcher. onCreate
 * reads the optional currentLocation extra, sent as [latitude, longitude], and starts the first
 * load. The add button opens the same dialog used for edits, on a new Address at that location.
 * refreshAddresses sends GetAddresses and a save sends UpsertAddress, and their replies go to
 * AddressesRefreshHandler and SaveButtonResponseHandler, built with this activity.
 */
package com.renrenex.taxi.rider.activities.addresses

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.databinding.ActivityAddressesBinding
import com.renrenex.taxi.rider.networking.socket.GetAddresses
import com.renrenex.taxi.rider.networking.socket.UpsertAddress

/**
 * The rider's saved places: listed from the server, edited and saved, deleted after a question.
 * A new place starts at the map centre that the main screen passed in.
 */
class AddressesActivity : AppCompatActivity() {
    lateinit var binding: ActivityAddressesBinding
    private var currentLocation: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddressesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The text StatefulRecyclerView draws while the list is in its EMPTY state.
        binding.recyclerView.emptyText = getString(R.string.empty_list)
        // Without the extra, currentLocation stays null and a new address starts with no location.
        currentLocation = intent.getDoubleArrayExtra("currentLocation")?.let { LatLng(it[0], it[1]) }
        // Each click builds a fresh Address with id 0, so a cancelled dialog leaves nothing
        // behind.
        binding.buttonAdd.setOnClickListener { showEditAddressDialog(Address(location = currentLocation)) }
        refreshAddresses()
    }

    fun refreshAddresses() {
        val request = GetAddresses()
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, AddressesRefreshHandler(this))
    }

    fun showEditAddressDialog(address: Address) {
        // No parent, since the dialog supplies its own container.
        val view = layoutInflater.inflate(R.layout.dialog_edit_address, null)
        val title = view.findViewById<EditText>(R.id.edit_title)
        val text = view.findViewById<EditText>(R.id.edit_address)
        title.setText(address.title)
        text.setText(address.address)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.edit_address)
            .setView(view)
            .setPositiveButton(R.string.save) { _, _ ->
                address.title = title.text.toString()
                // Both fields are written into the passed Address before sending, so an edited
                // list item changes in place whatever the server answers.
                address.address = text.text.toString()
                val request = UpsertAddress(address)
                SocketNetworkDispatcher.instance.dispatch(request.event, request.params, SaveButtonResponseHandler(this))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
