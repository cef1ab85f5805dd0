/*
 * Shows one string, passed in through the fragment's arguments by newInstance, as a single
 * TextView page.
 */
package com.renrenex.taxi.rider.activities.travel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrenex.taxi.common.components.BaseFragment
import com.renrenex.taxi.rider.R

/**
 * A page of the trip screen that shows one line of the trip.
 */
class TabInfoFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast throws ClassCastException unless the layout's root view is a TextView.
        val view = inflater.inflate(R.layout.fragment_travel_info, container, false) as TextView
        // requireArguments throws when the fragment was made without newInstance.
        view.text = requireArguments().getString(TEXT)
        return view
    }

    companion object {
        private const val TEXT = "text"

        fun newInstance(text: String) = TabInfoFragment().apply {
            arguments = Bundle().apply { putString(TEXT, text) }
        }
    }
}
