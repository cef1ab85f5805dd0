/*
 * Callers tell the two cases apart with is checks. Both type parameters are covariant, so
 * createError's result, with Nothing as its body type, fits wherever any body type is expected.
 */
package com.renrenex.taxi.common.networking.socket.interfaces

/**
 * The outcome of a request: a body, or an error. A success made without a stated error type
 * carries RemoteError, the error the app shows; an error made without a stated body type has no
 * body.
 */
sealed class RemoteResponse<out T, out E> {
    data class Success<out T, out E>(val body: T) : RemoteResponse<T, E>()
    data class Error<out T, out E>(val error: E) : RemoteResponse<T, E>()

    companion object {
        fun <T> createSuccess(body: T): RemoteResponse<T, RemoteError> = Success(body)

        fun <E> createError(error: E): RemoteResponse<Nothing, E> = Error(error)
    }
}
