// Stand-in for the Google Maps SDK's BitmapDescriptor: only remembers the drawable resource of a
// marker icon.
package com.google.android.gms.maps.model

class BitmapDescriptor(val resourceId: Int)
