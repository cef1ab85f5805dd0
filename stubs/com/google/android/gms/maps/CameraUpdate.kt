// Stand-in for the Google Maps SDK's CameraUpdate: a change to apply to the current camera
// position.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)
