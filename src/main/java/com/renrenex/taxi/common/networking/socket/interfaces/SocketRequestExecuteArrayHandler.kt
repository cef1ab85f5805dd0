/*
 * Wraps a completion callback so that a socket response whose body is a JSONArray is decoded into
 * a list of plain values before the callback sees it. A successful array body is turned into text
 * and parsed with the shared Moshi instance as a List of Any. Decode failures and non-array bodies
 * become FailedEncoding errors, and transport errors become Networking errors. The success branch
 * reaches the callback through a coroutine on the main dispatcher, while the error branch calls it
 * directly on the invoking thread.
 */
package com.renrenex.taxi.common.networking.socket.interfaces

import android.util.Log
import com.renrenex.taxi.common.utils.Adapters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.util.ArrayList

class SocketRequestExecuteArrayHandler(
    private val completionHandler: (RemoteResponse<Any, SocketClientError>) -> Unit
) : (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(
        it: RemoteResponse<Any, SocketClientError>
    ) {
        when (it) {
            is RemoteResponse.Success -> {
                // Only array bodies are decoded; an object, a string or a null body goes to the
                // else branch and is reported as FailedEncoding.
                if (it.body is JSONArray) {
                    try {
                        // Moshi needs the full generic type, List of Any, so each element decodes
                        // to an untyped value such as a map, list, string, double or boolean.
                        val type = Types.newParameterizedType(
                            MutableList::class.java, Any::class.java
                        )
                        val adapter : JsonAdapter<Any> = Adapters.moshi.adapter(
                            type
                        )!!
                        // The array is written back to JSON text so Moshi can read it, and any
                        // parse exception lands in the catch below.
                        val model = adapter
                            .fromJson(it.body.toString()) as ArrayList<Any>?
                        GlobalScope.launch(Dispatchers.Main) {
                            completionHandler(
                                RemoteResponse.createSuccess(
                                    model!!
                                )
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        Log.e("Failed to decode array", e.message!!)
                        GlobalScope.launch(Dispatchers.Main) {
                            completionHandler(
                                RemoteResponse.createError(
                                    RemoteError(ErrorStatus.FailedEncoding)
                                )
                            )
                        }
                    }
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        completionHandler(
                            RemoteResponse.createError(
                                RemoteError(ErrorStatus.FailedEncoding)
                            )
                        )
                    }
                }
            }
            is RemoteResponse.Error -> {
                // The original error is dropped, so every transport failure reaches the callback
                // as Networking.
                completionHandler(
                    RemoteResponse.createError(
                        RemoteError(ErrorStatus.Networking)
                    )
                )
            }
        }
    }
}
