/*
 * Drives HttpClient against a local HttpServer bound to an ephemeral port on the loopback address.
 * The server records each request's URI, headers and body in received. It answers with the status
 * named by the path. The client's callbacks push each Response or Exception into results. Tests
 * poll both queues with timeouts, so a missing request or callback yields null instead of hanging,
 * and a final short poll proves that no extra callback arrived.
 */
package app.http

import app.form.FormContent
import app.http.model.Header
import app.http.model.Query
import app.http.model.Response
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.FileNotFoundException
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private class Received(val uri: String, val headers: Map<String, List<String>>, val body: ByteArray)

    private val received = LinkedBlockingQueue<Received>()
    private val results = LinkedBlockingQueue<Any>()
    private val callback = object : HttpClient.Callback {
        override fun onSuccess(response: Response) {
            // Success callbacks are expected on the client's own thread, named HttpClient, not on
            // the test thread.
            assertEquals("HttpClient", Thread.currentThread().name)
            results.add(response)
        }

        override fun onFailed(exception: Exception) {
            results.add(exception)
        }
    }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            received.add(Received(exchange.requestURI.toString(), exchange.requestHeaders, body))
            // A numeric path picks the status, so /400 answers 400; any other path, the root
            // included, answers 200.
            val status = exchange.requestURI.path.removePrefix("/").toIntOrNull() ?: 200
            val reply = if (status == 204) ByteArray(0) else "reply $status".toByteArray()
            exchange.responseHeaders.add("X-Reply", "yes")
            // Length -1 tells HttpServer that no body follows, which only the empty 204 reply
            // uses; every other status sends its exact byte count.
            exchange.sendResponseHeaders(status, if (reply.isEmpty()) -1 else reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"
    private val client = HttpClient()

    @After
    fun stop() = server.stop(0)

    private fun next() = results.poll(10, TimeUnit.SECONDS)

    @Test
    fun postsInSubmissionOrderWithQueriesAndHeaders() {
        val queries = listOf(Query("a", "1"), Query("b", "x y"))
        client.postBody("$url/first", queries, listOf(Header("X-Test", "t")), "hello", callback)
        client.postBytes("$url/second", emptyList(), emptyList(), byteArrayOf(1, 2), callback)

        val first = received.poll(10, TimeUnit.SECONDS)
        // Queries are URL-encoded and kept in the order given, the space in x y becoming a plus.
        assertEquals("/first?a=1&b=x+y", first.uri)
        // HttpServer's Headers store names with only the first letter in upper case, so X-Test and
        // Content-Length are looked up as X-test and Content-length.
        assertEquals(listOf("t"), first.headers["X-test"])
        assertEquals(listOf("5"), first.headers["Content-length"])
        assertEquals("hello", String(first.body))
        assertArrayEquals(byteArrayOf(1, 2), received.poll(10, TimeUnit.SECONDS).body)

        val response = next() as Response
        assertEquals(200, response.code)
        assertTrue(response.headers.any { it.name.equals("X-Reply", ignoreCase = true) && it.value == "yes" })
        assertEquals("reply 200", String(response.data))
        assertEquals(200, (next() as Response).code)
        // Exactly two responses are expected; a third arriving within 200 ms would mean a
        // duplicate callback.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun postsAMultipartFormAndFailsOnAMissingFile() {
        val file = File.createTempFile("part", ".bin").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        val parts = listOf(FormContent.Text("note", "hi"), FormContent.FilePart("upload", file, "data.bin"))
        client.postMultipart(url, emptyList(), emptyList(), parts, callback)

        val request = received.poll(10, TimeUnit.SECONDS)
        // The boundary is chosen by the client, so it is read from the Content-Type header and
        // used to build the expected body.
        val boundary = request.headers.getValue("Content-type").single().substringAfter("multipart/form-data; boundary=")
        val body = String(request.body, Charsets.ISO_8859_1)
        assertEquals(
            "--$boundary\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n" +
                "--$boundary\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"data.bin\"\r\n" +
                "Content-Type: application/octet-stream\r\n\r\n\u0007\u0008\u0009\r\n--$boundary--\r\n",
            body
        )
        assertEquals(200, (next() as Response).code)

        // A file part whose path does not exist must fail with FileNotFoundException before
        // anything is sent, as the empty received queue then shows.
        client.postMultipart(url, emptyList(), emptyList(), listOf(FormContent.FilePart("f", File(file.path + ".gone"))), callback)
        assertTrue(next() is FileNotFoundException)
        assertNull(results.poll(200, TimeUnit.MILLISECONDS))
        assertNull(received.poll(0, TimeUnit.MILLISECONDS))
    }

    @Test
    fun readsEmptyAndErrorBodiesAndFailsOnAClosedPort() {
        for (status in listOf(204, 400)) client.postBody("$url/$status", emptyList(), emptyList(), "", callback)
        val noContent = next() as Response
        assertEquals(204, noContent.code)
        assertEquals(0, noContent.data.size)
        val error = next() as Response
        assertEquals(400, error.code)
        assertEquals("reply 400", String(error.data))

        // With the server stopped, connecting to the port fails, so the post must end in onFailed.
        server.stop(0)
        client.postBody(url, emptyList(), emptyList(), "", callback)
        assertTrue(next() is Exception)
        assertNull(results.poll(200, TimeUnit.MILLISECONDS))
    }
}
