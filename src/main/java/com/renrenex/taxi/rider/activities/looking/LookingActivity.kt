/*
 * Shows activity_looking. A tap on its cancel button sends a CancelRequest over the shared socket
 * dispatcher. A success closes the screen; an error shows its alert and leaves the screen open for
 * another try.
 */
package com.renrenex.taxi.rider.activities.looking

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequestExecuteHandler
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.networking.socket.CancelRequest

/**
 * Waits while the server looks for a driver; the rider can cancel the request, which closes it.
 */
class LookingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_looking)
        findViewById<Button>(R.id.button_cancel).setOnClickListener {
            val request = CancelRequest()
            // Each tap builds and sends a new request. The screen is finished only from the
            // Success branch, so it stays open until the server accepts the cancel.
            SocketNetworkDispatcher.instance.dispatch(request.event, request.params, SocketRequestExecuteHandler { result ->
                when (result) {
                    is RemoteResponse.Success -> finish()
                    is RemoteResponse.Error -> result.error.showAlert(this)
                }
            })
        }
    }
}
