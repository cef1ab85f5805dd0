/*
 * A subclass supplies the path and the caller sets params. execute then POSTs the params as one
 * JSON object to the address joined with the path, and decodes the reply with the shared Moshi. A
 * 2xx reply decodes as the result type and any other status as the server's RemoteError. Transport
 * and decoding failures become app-made RemoteErrors, so those failures come back as an Error
 * response rather than an exception.
 */
package com.renrenex.taxi.common.networking.http.interfaces

import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.utils.Adapters
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * A request posted as a JSON object of its params to the server's path.
 */
abstract class HTTPRequest {
    abstract val path: String

    var params: Map<String, Any> = mapOf()
        private set

    fun setParams(params: Map<String, Any>) {
        this.params = params
    }

    /**
     * Posts the request to the server at address and decodes the answer as resultType. Blocks:
     * call it off the main thread. An answer with an error status decodes as its RemoteError.
     */
    fun <T> execute(address: String, resultType: Class<T>): RemoteResponse<T, RemoteError> {
        return try {
            // trimEnd stops a trailing slash from doubling: an address ending in "/" and the path
            // "x" are joined with a single slash.
            val connection = URL(address.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
            val ok = connection.responseCode in 200..299
            val text = (if (ok) connection.inputStream else connection.errorStream).bufferedReader().use { it.readText() }
            if (ok) {
                RemoteResponse.createSuccess(Adapters.moshi.adapter(resultType).fromJson(text)!!)
            } else {
                RemoteResponse.createError(Adapters.moshi.adapter(RemoteError::class.java).fromJson(text)!!)
            }
        } catch (e: java.io.IOException) {
            RemoteResponse.createError(RemoteError(ErrorStatus.Networking, e.message))
        } catch (e: com.squareup.moshi.JsonDataException) {
            RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding, e.message))
        }
    }
}
