package com.renrenex.taxi.common.networking.socket.interfaces

/**
 * The body of a reply that carries nothing.
 */
class EmptyClass
