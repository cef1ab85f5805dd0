/*
 * Binds a fixed list of saved places to rows inflated from item_address, one row per list entry.
 * Each row's edit and delete taps become calls on the given listener, carrying that row's Address.
 * The adapter never changes the list, so its item count stays the size it was given.
 */
package com.renrenex.taxi.rider.activities.addresses.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.rider.R

/**
 * One row per saved place, with its edit and delete buttons.
 */
class AddressesRecyclerViewAdapter(
    private val addresses: List<Address>,
    private val listener: OnAddressItemInteractionListener
) : RecyclerView.Adapter<AddressesRecyclerViewAdapter.ViewHolder>() {

    interface OnAddressItemInteractionListener {
        fun onEdit(address: Address)
        fun onDelete(address: Address)
    }

    /**
     * Looks up the four views once per inflated row, so each bind only sets text and listeners.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.text_title)
        val address: TextView = view.findViewById(R.id.text_address)
        val edit: View = view.findViewById(R.id.button_edit)
        val delete: View = view.findViewById(R.id.button_delete)
    }

    /**
     * Inflating with attachToRoot false lets RecyclerView add the row itself while the parent's
     * layout params still apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = addresses[position]
        holder.title.text = item.title
        holder.address.text = item.address
        // Listeners are set again on every bind, so a recycled row reports the address now bound
        // to it, not the one it showed before.
        holder.edit.setOnClickListener { listener.onEdit(item) }
        holder.delete.setOnClickListener { listener.onDelete(item) }
    }

    override fun getItemCount() = addresses.size
}
