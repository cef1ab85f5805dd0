/*
 * The event name is the runtime class's simple name, so renaming a subclass renames its event.
 * params stay null until setParams is called, and a null params is sent as no arguments.
 */
package com.renrenex.taxi.common.networking.socket.interfaces

/**
 * A socket event named after the request's class, with its positional parameters.
 */
abstract class SocketRequest {
    val event: String
        get() = javaClass.simpleName

    private var paramsArray: Array<Any>? = null

    val params: Array<Any>?
        get() = paramsArray

    fun setParams(params: Array<Any>) {
        paramsArray = params
    }
}
