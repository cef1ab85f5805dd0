/*
 * Shared through instance, the dispatcher holds at most one socket: connect replaces it,
 * disconnect drops it, and dispatch uses whichever socket is current when it is called. A request
 * sent before connect, or after disconnect, never reaches the server. Chat pushes go to
 * onNewMessage, which is read anew for each message, so it can be set or cleared at any time.
 */
package com.renrenex.taxi.common.networking.socket.interfaces

import com.renrenex.taxi.common.models.ChatMessage
import com.renrenex.taxi.common.utils.Adapters
import io.socket.client.AckWithTimeout
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends socket requests to the server over one socket.io connection. Each request is an event
 * whose acknowledgement is the reply: nothing, an object, an array or a number, handed over on the
 * socket's thread. A reply that does not come, or a request sent while no connection was opened,
 * ends as a SocketClientError on the main thread.
 */
class SocketNetworkDispatcher : NetworkDispatcher {
    var socket: Socket? = null
        private set

    /** Gets the chat messages that the server sends, on the main thread. */
    var onNewMessage: ((ChatMessage) -> Unit)? = null

    /**
     * Opens the connection to the server at address, signed in with the token that the login
     * returned; onConnected runs once the server has taken it.
     */
    fun connect(address: String, token: String, onConnected: () -> Unit) {
        // The old connection is closed first, so only the new socket keeps delivering
        // messageReceived.
        socket?.disconnect()
        val options = IO.Options()
        // forceNew makes a fresh connection manager rather than reusing one cached for the same
        // address, so the new token in the query is the one sent.
        options.forceNew = true
        options.query = "token=$token"
        socket = IO.socket(address, options).apply {
            // once, so a later reconnection does not call onConnected a second time.
            once(Socket.EVENT_CONNECT) { onConnected() }
            on("messageReceived") { args ->
                val message = Adapters.moshi.adapter(ChatMessage::class.java).fromJson(args[0].toString())!!
                // Listeners run on the socket's thread, hence the handoff to Main. When
                // onNewMessage is null, the decoded message is dropped.
                GlobalScope.launch(Dispatchers.Main) { onNewMessage?.invoke(message) }
            }
            connect()
        }
    }

    fun disconnect() {
        socket?.disconnect()
        socket = null
    }

    override fun dispatch(
        event: String,
        params: Array<Any>?,
        completionHandler: (RemoteResponse<Any, SocketClientError>) -> Unit
    ) {
        // A local copy, so a disconnect between the check and the emit cannot make the emit see
        // null.
        val socket = socket
        if (socket == null) {
            completionHandler(RemoteResponse.createError(RemoteError(ErrorStatus.Networking, "Not connected")))
            return
        }
        socket.emit(event, params ?: arrayOf(), object : AckWithTimeout(ACK_TIMEOUT) {
            override fun onSuccess(vararg args: Any?) {
                // Only the first acknowledgement argument counts: an ack of (7, "x") reports
                // Success(7). Numbers pass through toInt, so 2.9 arrives as 2.
                when (val body = args.firstOrNull()) {
                    // No argument and JSON null both give an EmptyClass body, which callers test
                    // with is EmptyClass.
                    null, JSONObject.NULL -> completionHandler(RemoteResponse.createSuccess(EmptyClass()))
                    is JSONObject, is JSONArray -> completionHandler(RemoteResponse.createSuccess(body))
                    is Number -> completionHandler(RemoteResponse.createSuccess(body.toInt()))
                    else -> completionHandler(RemoteResponse.createSuccess(body))
                }
            }

            // The handlers deal with a transport failure on the thread that reports it, as they
            // would with one found when sending: the main thread.
            override fun onTimeout() {
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(RemoteResponse.createError(RemoteError(ErrorStatus.Networking, "No reply to $event")))
                }
            }
        })
    }

    companion object {
        /**
         * Milliseconds for AckWithTimeout: with no ack within 15 seconds, onTimeout runs.
         */
        private const val ACK_TIMEOUT = 15000L

        @JvmField
        val instance = SocketNetworkDispatcher()
    }
}
