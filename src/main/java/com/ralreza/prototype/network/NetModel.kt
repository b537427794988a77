/*
 * Writes the body to the connection, parses the reply as an Envelope and hands its code, message
 * and data bytes to onSuccess; any exception on the way goes to onFailure instead. Both callbacks
 * run on the worker thread, so callers must move results to the UI thread themselves.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.EnvelopeProto.Envelope
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** POSTs to baseUrl + path on a background thread; after cancel() the callback hears nothing. */
class NetModel(private val baseUrl: String) {

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val call = object : Cancelable {
            private var canceled = false

            @Synchronized
            override fun cancel() {
                canceled = true
            }

            // Shares the lock with cancel, so a cancel that returns before delivery starts
            // suppresses it, while one arriving during delivery waits for the callback to end.
            @Synchronized
            fun deliver(block: () -> Unit) {
                if (!canceled) block()
            }
        }
        thread {
            try {
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                // A null body is sent as zero bytes.
                connection.outputStream.use { it.write(data ?: byteArrayOf()) }
                val envelope = connection.inputStream.use { Envelope.parseFrom(it) }
                call.deliver { callback.onSuccess(envelope.code, envelope.msg, envelope.data.toByteArray(), null) }
            } catch (e: Exception) {
                call.deliver { callback.onFailure(e) }
            }
        }
        return call
    }
}
