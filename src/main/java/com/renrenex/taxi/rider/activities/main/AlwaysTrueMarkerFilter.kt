/*
 * Predicate that accepts every marker, so removeAll with it empties a marker list.
 */
package com.renrenex.taxi.rider.activities.main

import com.google.android.gms.maps.model.Marker

object AlwaysTrueMarkerFilter: (Marker) -> Boolean {
    override fun invoke(marker: Marker): Boolean { return true }
}
