/*
 * Runs the networking layer against a StandInServer under Robolectric. connect logs in over HTTP
 * and hands the reply's token to the shared SocketNetworkDispatcher; send dispatches one event and
 * keeps its reply, optionally passed through a decoder first. The tests cover login errors, raw
 * acks, LatLng written as x and y, and how the object and array decoders sort replies into maps,
 * lists or errors.
 */
package com.renrenex.taxi.common

import com.google.android.gms.maps.model.LatLng
import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.GetCurrentRequestInfo
import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequestExecuteArrayHandler
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequestExecuteHandler
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.StandInServer
import com.renrenex.taxi.rider.networking.http.Login
import com.renrenex.taxi.rider.networking.http.LoginResult
import com.renrenex.taxi.rider.networking.socket.AddCoupon
import com.renrenex.taxi.rider.networking.socket.GetAddresses
import com.renrenex.taxi.rider.networking.socket.GetCoupons
import com.renrenex.taxi.rider.networking.socket.UpdateProfileImage
import com.renrenex.taxi.rider.networking.socket.UpsertAddress
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The networking core: sign-in, the socket's replies as the dispatcher hands them on, and the
 * common decoders of the requests that no screen sends.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkingTest {
    private val server = StandInServer()
    /**
     * The same address serves both the HTTP login and the socket connection.
     */
    private val address = RuntimeEnvironment.getApplication().getString(R.string.server_address)

    private fun connect() {
        // The cast throws ClassCastException when login fails, so a failed login ends the test
        // here rather than at a later socket call.
        val login = Login(server.token).execute(address, LoginResult::class.java) as RemoteResponse.Success
        var connected = false
        // The token comes from the login reply, so login must finish before connect; the callback
        // flips connected, which waitFor is given.
        SocketNetworkDispatcher.instance.connect(address, login.body.token) { connected = true }
        StandInServer.waitFor { connected }
    }

    /**
     * handler wraps the callback that stores the reply: the default { it } passes the raw reply,
     * while passing e.g. { SocketRequestExecuteHandler(it) } stores the decoded one. reply is
     * non-null once waitFor returns, which the !! relies on.
     */
    private fun send(event: String, params: Array<Any>?, handler: ((RemoteResponse<Any, SocketClientError>) -> Unit) -> ((RemoteResponse<Any, SocketClientError>) -> Unit) = { it }): RemoteResponse<Any, SocketClientError> {
        var reply: RemoteResponse<Any, SocketClientError>? = null
        SocketNetworkDispatcher.instance.dispatch(event, params, handler { reply = it })
        StandInServer.waitFor { reply != null }
        return reply!!
    }

    @Test
    fun loginAnswersErrorsAsRemoteErrors() {
        // An empty token is refused as InvalidArgument, and an address with no server behind it
        // becomes Networking; both come back as values, not exceptions.
        val refused = Login("").execute(address, LoginResult::class.java) as RemoteResponse.Error
        assertEquals(ErrorStatus.InvalidArgument, refused.error.status)
        val unreachable = Login(server.token).execute("http://127.0.0.1:9", LoginResult::class.java) as RemoteResponse.Error
        assertEquals(ErrorStatus.Networking, unreachable.error.status)
    }

    @Test
    fun acksBecomeBodiesByKind() {
        // Disconnecting first makes dispatch fail with Networking even if an earlier test left the
        // shared dispatcher connected.
        SocketNetworkDispatcher.instance.disconnect()
        val offline = send("GetAddresses", null) as RemoteResponse.Error
        assertEquals(ErrorStatus.Networking, offline.error.status)

        connect()
        // LatLng takes latitude then longitude, so 48.5 and 2.25 travel as y 48.5 and x 2.25.
        val place = Address(0, "Home", "1 Main St", LatLng(48.5, 2.25))
        val upsert = UpsertAddress(place)
        assertTrue((send(upsert.event, upsert.params) as RemoteResponse.Success).body is EmptyClass)
        val list = GetAddresses()
        val rows = (send(list.event, list.params) as RemoteResponse.Success).body as JSONArray
        // JSONObject has no value equality, so the string forms are compared.
        assertEquals(JSONObject("""{"x": 2.25, "y": 48.5}""").toString(), rows.getJSONObject(0).getJSONObject("location").toString())
        val current = GetCurrentRequestInfo()
        // Without a decoder a NotFound reply is still a Success whose body is the raw object with
        // a status field.
        val none = (send(current.event, current.params) as RemoteResponse.Success).body as JSONObject
        assertEquals("NotFound", none.getString("status"))
    }

    @Test
    fun pointsTravelAsXAndY() {
        // x holds longitude and y latitude, both when writing and when reading.
        val adapter = Adapters.moshi.adapter(LatLng::class.java)
        assertEquals("""{"x":2.25,"y":48.5}""", adapter.toJson(LatLng(48.5, 2.25)))
        assertEquals(LatLng(48.5, 2.25), adapter.fromJson("""{"x":2.25,"y":48.5}"""))
    }

    @Test
    fun publicRequestsComeBackThroughTheirDecoders() {
        connect()
        val add = AddCoupon("WELCOME10")
        // The object decoder returns a Map whose numbers come back as Double, hence 300.0 below.
        val coupon = send(add.event, add.params) { SocketRequestExecuteHandler(it) } as RemoteResponse.Success
        assertEquals("WELCOME10", (coupon.body as Map<*, *>)["code"])
        val list = GetCoupons()
        val coupons = send(list.event, list.params) { SocketRequestExecuteArrayHandler(it) } as RemoteResponse.Success
        assertEquals("WELCOME10", ((coupons.body as List<*>)[0] as Map<*, *>)["code"])
        // 300 bytes from toByte on 0 to 299, which wraps past 127.
        val image = UpdateProfileImage(ByteArray(300) { it.toByte() })
        val stored = send(image.event, image.params) { SocketRequestExecuteHandler(it) } as RemoteResponse.Success
        assertEquals(300.0, (stored.body as Map<*, *>)["size"])
    }

    @Test
    fun decodersSortRepliesByShape() {
        // Feeds a given reply straight into a decoder with no socket involved; the cast is needed
        // because a Success here may carry null.
        fun decode(handler: ((RemoteResponse<Any, SocketClientError>) -> Unit) -> (RemoteResponse<Any, SocketClientError>) -> Unit, reply: RemoteResponse<Any?, SocketClientError>): RemoteResponse<Any, SocketClientError> {
            var result: RemoteResponse<Any, SocketClientError>? = null
            @Suppress("UNCHECKED_CAST")
            handler { result = it }(reply as RemoteResponse<Any, SocketClientError>)
            StandInServer.waitFor { result != null }
            return result!!
        }
        val objects = { it: (RemoteResponse<Any, SocketClientError>) -> Unit -> SocketRequestExecuteHandler(it) }
        val arrays = { it: (RemoteResponse<Any, SocketClientError>) -> Unit -> SocketRequestExecuteArrayHandler(it) }
        fun status(result: RemoteResponse<Any, SocketClientError>) = (result as RemoteResponse.Error).error.status

        // Worked cases: {"a": 1} becomes a map of a to 1.0; a status naming a known ErrorStatus
        // becomes that error; an unknown status or a null body becomes FailedEncoding; an incoming
        // Error keeps its status.
        assertEquals(mapOf("a" to 1.0), (decode(objects, RemoteResponse.Success(JSONObject("""{"a": 1}"""))) as RemoteResponse.Success).body)
        assertEquals(ErrorStatus.NotFound, status(decode(objects, RemoteResponse.Success(JSONObject("""{"status": "NotFound", "message": "no"}""")))))
        assertEquals(ErrorStatus.FailedEncoding, status(decode(objects, RemoteResponse.Success(JSONObject("""{"status": "Odd", "message": "no"}""")))))
        assertEquals(ErrorStatus.FailedEncoding, status(decode(objects, RemoteResponse.Success(null))))
        assertEquals(ErrorStatus.Networking, status(decode(objects, RemoteResponse.Error(RemoteError(ErrorStatus.Networking, "down")))))

        // The array decoder turns [1, "b"] into a list of 1.0 and b, and gives FailedEncoding for
        // an object or a null body.
        assertEquals(listOf(1.0, "b"), (decode(arrays, RemoteResponse.Success(JSONArray("""[1, "b"]"""))) as RemoteResponse.Success).body)
        assertEquals(ErrorStatus.FailedEncoding, status(decode(arrays, RemoteResponse.Success(JSONObject("{}")))))
        assertEquals(ErrorStatus.FailedEncoding, status(decode(arrays, RemoteResponse.Success(null))))
        assertEquals(ErrorStatus.Networking, status(decode(arrays, RemoteResponse.Error(RemoteError(ErrorStatus.Networking, "down")))))
    }
}
