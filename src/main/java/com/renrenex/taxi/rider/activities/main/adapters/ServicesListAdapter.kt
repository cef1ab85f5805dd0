/*
 * Shows a category's services in a RecyclerView, binding each row to its Service and a formatted
 * price, and works with a SelectionTracker keyed by service id. Stable ids are switched on and
 * taken from Service.id, and each ViewHolder's item details report that same id as the selection
 * key, so the tracker's keys match the adapter's ids. Rows are bound only once a tracker has been
 * assigned; the selected row is drawn fully opaque and the others at 70% alpha. The price text
 * depends on the service's fee estimation mode and the given currency code.
 */
package com.renrenex.taxi.rider.activities.main.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView

import com.renrenex.taxi.common.models.Service
import com.renrenex.taxi.rider.databinding.ItemServiceBinding

import java.text.NumberFormat
import java.util.Currency

class ServicesListAdapter(
    private val services: List<Service>,
    private var distance: Int = 0,
    private var duration: Int = 0,
    private var currency: String,
) : RecyclerView.Adapter<ServicesListAdapter.ViewHolder>() {
    /**
     * This is assigned from outside after construction, and until it is set, onBindViewHolder
     * binds nothing.
     */
    var tracker: SelectionTracker<Long>? = null

    init {
        // Stable ids let a SelectionTracker with Long keys follow rows through getItemId, which
        // returns service ids.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return services[position].id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemServiceBinding.inflate(inflater, parent, false)
        // Marks the cost view as selected, which is the state a TextView needs before it will
        // marquee-scroll long text.
        binding.textCost.isSelected = true

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service: Service = services[position]
        tracker?.apply {
            // Selection state is read at each bind, so a change in selection shows only after the
            // row is rebound.
            holder.bind(service, distance, duration, currency, this.isSelected(service.id))
        }
    }

    override fun getItemCount(): Int = services.size

    class ViewHolder(binding: ItemServiceBinding) : RecyclerView.ViewHolder(binding.root) {
        var binding: ItemServiceBinding = binding

        fun bind(service: Service, distance: Int, duration: Int, currency: String, selected: Boolean = false) {
            binding.item = service
            binding.rootView.alpha = if (selected) 1.0f else .7f
            updatePrice(service, distance, duration, currency)
            // Applies the binding at once instead of on the next frame, so the row has its content
            // before layout.
            binding.executePendingBindings()
        }

        fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> =
            object : ItemDetailsLookup.ItemDetails<Long>() {
                override fun getPosition(): Int = adapterPosition
                // itemId is the stable id, which is the service id, so these keys match getItemId.
                override fun getSelectionKey(): Long? = itemId
                // Every touch on the row counts as a hotspot, so a tap anywhere on the row selects
                // it.
                override fun inSelectionHotspot(e: MotionEvent): Boolean = true
            }

        private fun updatePrice(service: Service, distance: Int, duration: Int, currency: String) {
            val formatter = NumberFormat.getCurrencyInstance()
            // Currency.getInstance throws IllegalArgumentException for a code that is not a valid
            // ISO 4217 currency code.
            formatter.currency = Currency.getInstance(currency)
            // cost is forced non-null, so a service without a cost throws here.
            val cost = service.cost!!
            when (service.feeEstimationMode) {
                Service.FeeEstimationMode.Dynamic -> {
                    // Dynamic fares are only estimates, so the price is prefixed with a tilde.
                    binding.textCost.text = "~" + formatter.format(cost)
                }
                Service.FeeEstimationMode.Ranged -> {
                    // For example, a cost of 100 with 10 percent minus and 20 percent plus gives
                    // 90 and 120, shown as 90~120 in the locale's currency format. A null percent
                    // counts as 0, so that bound equals the cost.
                    val lowPrice =
                        cost - (cost * (service.rangeMinusPercent ?: 0) / 100)
                    val highPrice =
                        cost + (cost * (service.rangePlusPercent ?: 0) / 100)
                    binding.textCost.text =
                        formatter.format(lowPrice) + "~" + formatter.format(highPrice)
                }
                // Computes the same bounds as Ranged and differs only in using a hyphen as the
                // separator.
                Service.FeeEstimationMode.RangedStrict -> {
                    val lowPrice =
                        cost - (cost * (service.rangeMinusPercent ?: 0) / 100)
                    val highPrice =
                        cost + (cost * (service.rangePlusPercent ?: 0) / 100)
                    binding.textCost.text =
                        formatter.format(lowPrice) + "-" + formatter.format(highPrice)
                }
                Service.FeeEstimationMode.Static -> {
                    binding.textCost.text = formatter.format(cost)
                }
                Service.FeeEstimationMode.Disabled -> {
                    // When estimation is disabled, the cost is shown as a plain dash.
                    binding.textCost.text = "-"
                }
                else -> {

                }
            }
        }
    }
}
