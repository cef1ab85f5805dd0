/*
 * A saved place, mutable so the edit dialog can write into it.
 */
package com.renrenex.taxi.common.models

import com.google.android.gms.maps.model.LatLng

data class Address(
    var id: Int = 0,
    var title: String? = null,
    var address: String? = null,
    var location: LatLng? = null
)
