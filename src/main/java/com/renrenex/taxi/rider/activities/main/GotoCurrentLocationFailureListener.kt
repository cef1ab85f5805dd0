/*
 * Task failure callback whose body does nothing with the exception it receives.
 */
package com.renrenex.taxi.rider.activities.main

import com.google.android.gms.tasks.OnFailureListener

object GotoCurrentLocationFailureListener : OnFailureListener {

    override fun onFailure(it: Exception) {
    }
}
