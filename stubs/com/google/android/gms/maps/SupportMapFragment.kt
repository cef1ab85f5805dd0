// Stand-in for the Google Maps SDK's SupportMapFragment: shows a plain light grey FrameLayout in
// place of the map and hands out one in-memory GoogleMap.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()
    private val pendingCallbacks = mutableListOf<OnMapReadyCallback>()
    private var viewReady = false

    /**
     * The saved state is ignored, so unlike the SDK's fragment, which restores the map's camera
     * from it, a recreated fragment starts with a fresh map.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = FrameLayout(inflater.context)
        view.setBackgroundColor(Color.LTGRAY)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewReady = true
        pendingCallbacks.forEach { post(it) }
        pendingCallbacks.clear()
    }

    override fun onDestroyView() {
        viewReady = false
        super.onDestroyView()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (viewReady) {
            post(callback)
        } else {
            pendingCallbacks.add(callback)
        }
    }

    private fun post(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SupportMapFragment = SupportMapFragment()
    }
}
