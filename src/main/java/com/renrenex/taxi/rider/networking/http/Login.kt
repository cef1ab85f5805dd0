/*
 * Builds the rider login HTTP request, sending the given token under the "token" parameter.
 */
package com.renrenex.taxi.rider.networking.http

import com.renrenex.taxi.common.networking.http.interfaces.HTTPRequest

class Login(fireBaseToken: String) : HTTPRequest() {
    init {
        setParams(
            mapOf(
                "token" to fireBaseToken
            )
        )
    }

    /**
     * Relative path the request is sent to.
     */
    override val path: String
        get() = "rider/login"
}
