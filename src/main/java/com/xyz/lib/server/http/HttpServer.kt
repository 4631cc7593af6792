package com.xyz.lib.server.http

import fi.iki.elonen.NanoHTTPD
import java.io.InputStream

/**
 * The proxy's small HTTP server on 127.0.0.1, handing on to NanoHTTPD: a subclass answers each request in
 * [serve]; connections run on the [TaskExecutor] given.
 */
open class HttpServer(port: Int) {

    private val server = object : NanoHTTPD("127.0.0.1", port) {
        override fun serve(session: IHTTPSession): Response = this@HttpServer.serve(HttpSession(session)).response
    }

    val isAlive: Boolean
        get() = server.isAlive

    open fun serve(session: HttpSession): HttpResponse =
        newTextResponse(HttpResponse.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found")

    fun setTaskExecutor(executor: TaskExecutor) {
        server.setAsyncRunner(object : NanoHTTPD.AsyncRunner {
            override fun closeAll() = executor.reset()
            override fun closed(clientHandler: NanoHTTPD.ClientHandler) = executor.cancel(ClientHandler(clientHandler))
            override fun exec(code: NanoHTTPD.ClientHandler) = executor.execute(ClientHandler(code))
        })
    }

    fun start() = server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)

    fun stop() = server.stop()

    fun port(): Int = server.listeningPort

    class HttpSession internal constructor(private val session: NanoHTTPD.IHTTPSession) {
        val uri: String
            get() = session.uri
        /** Query parameters, the first value of each. */
        val parameters: Map<String, String>
            get() = session.parameters.mapValues { it.value.firstOrNull().orEmpty() }
        /** Request headers, names in lower case. */
        val headers: Map<String, String>
            get() = session.headers

        fun method(): String = session.method.name
        fun parameters(): Map<String, String> = parameters
        fun headers(): Map<String, String> = headers
    }

    class HttpResponse internal constructor(internal val response: NanoHTTPD.Response) {
        fun addHeader(name: String, value: String) = response.addHeader(name, value)

        class Status(private val code: Int, private val description: String) : NanoHTTPD.Response.IStatus {
            override fun getRequestStatus(): Int = code
            override fun getDescription(): String = "$code $description"

            companion object {
                val OK = Status(200, "OK")
                val NOT_FOUND = Status(404, "Not Found")
            }
        }
    }

    /** One client connection; equal to another wrapping the same connection. */
    class ClientHandler internal constructor(private val handler: NanoHTTPD.ClientHandler) : Runnable {
        override fun run() = handler.run()
        override fun equals(other: Any?) = other is ClientHandler && other.handler === handler
        override fun hashCode() = System.identityHashCode(handler)
    }

    interface TaskExecutor {
        fun reset()
        fun execute(code: ClientHandler)
        fun cancel(clientHandler: ClientHandler)
    }

    companion object {
        @JvmStatic
        fun newFixedLengthResponse(text: String) = newTextResponse(HttpResponse.Status.OK, NanoHTTPD.MIME_HTML, text)

        @JvmStatic
        fun newTextResponse(status: HttpResponse.Status, mimeType: String, text: String) =
            HttpResponse(NanoHTTPD.newFixedLengthResponse(status, mimeType, text))

        @JvmStatic
        fun newStreamResponse(status: HttpResponse.Status, mimeType: String, data: InputStream, length: Long) =
            HttpResponse(NanoHTTPD.newFixedLengthResponse(status, mimeType, data, length))
    }
}
