/*
 * Sends HTTP POST requests through HttpURLConnection on one named background thread, so requests
 * run one at a time in the order they are submitted. Each public post method queues a task that
 * prepares the body and its headers, then calls sendRequest. sendRequest adds the query string,
 * writes the body, reads the reply and reports it to the Callback. Callback methods therefore run
 * on the executor thread, not on the caller's thread.
 */
package app.http

import app.concurrent.NamedThreadFactory
import app.form.FormContent
import app.http.model.Header
import app.http.model.Query
import app.http.model.Response
import app.multipart.MultipartMessageEncoder
import app.util.submitSafely
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.util.UUID
import java.util.concurrent.Executors

class HttpClient {
    /**
     * One worker thread is shared by all requests, so a slow request holds back every request
     * queued after it.
     */
    private val executor = Executors.newSingleThreadExecutor(NamedThreadFactory("HttpClient"))

    private fun sendRequest(
        url: String,
        method: String,
        queries: List<Query>,
        headers: List<Header>,
        callback: Callback,
        writeBody: (OutputStream.() -> Unit)?
    ) {
        val connection = url.buildUrl(queries).openConnection() as HttpURLConnection
        for (header in headers) {
            connection.setRequestProperty(header.name, header.value)
        }
        // Both timeouts are in milliseconds, so a stalled connect or read fails after 15 seconds
        // and is reported through onFailed.
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.requestMethod = method
        // Output is enabled only when a body writer is given.
        connection.doOutput = writeBody != null
        connection.doInput = true
        val response: Response = try {
            writeBody?.let {
                connection.outputStream.buffered().let {
                    writeBody(it)
                    it.flush()
                }
            }
            // Reading responseCode sends the request and waits for the reply, so it must come
            // after the body is written.
            val statusCode = connection.responseCode
            // A 204 reply has no body, so an empty array is used instead of opening a stream.
            val data = if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                ByteArray(0)
            } else {
                // Status codes below 400 are read from the input stream, error codes from the error stream.
                (if (statusCode in 0..399) connection.inputStream else connection.errorStream)
                    .buffered()
                    .readBytes()
            }
            Response(connection.responseCode, connection.headerFields.toHeaders(), data)
        } catch (e: Exception) {
            callback.onFailed(e)
            return
        }
        // Called outside the try, so an exception thrown by onSuccess is not reported again
        // through onFailed.
        callback.onSuccess(response)
    }

    fun postBody(
        url: String,
        queries: List<Query>,
        headers: List<Header>,
        body: String,
        callback: Callback
    ) {
        // toByteArray encodes as UTF-8, so Content-Length counts bytes, not characters.
        postBytes(url, queries, headers, body.toByteArray(), callback)
    }

    fun postMultipart(
        url: String,
        queries: List<Query>,
        headers: List<Header>,
        contents: List<FormContent>,
        callback: Callback
    ) {
        executor.submitSafely {
            val boundary = UUID.randomUUID().toString()
            // The whole message is encoded into memory first, so its exact size is known for
            // Content-Length before anything is sent.
            val formContent = ByteArrayOutputStream()
            try {
                MultipartMessageEncoder.encode(formContent, contents, boundary)
            } catch (e: FileNotFoundException) {
                callback.onFailed(e)
                return@submitSafely
            }
            sendRequest(
                url,
                "POST",
                queries,
                headers + listOf(
                    Header("Content-Type", "multipart/form-data; boundary=$boundary"),
                    Header("Content-Length", formContent.size().toString())
                ),
                callback
            ) {
                formContent.writeTo(this)
            }
        }
    }

    fun postBytes(
        url: String,
        queries: List<Query>,
        headers: List<Header>,
        body: ByteArray,
        callback: Callback
    ) {
        executor.submitSafely {
            sendRequest(
                url,
                "POST",
                queries,
                headers + Header("Content-Length", body.size.toString()),
                callback
            ) {
                // Here this is the buffered connection stream, and sendRequest flushes it after
                // this block returns.
                write(body)
            }
        }
    }

    interface Callback {
        fun onSuccess(response: Response)
        fun onFailed(exception: Exception)
    }
}
