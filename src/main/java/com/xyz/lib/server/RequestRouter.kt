/*
 * Serves HTTP requests by passing each session to the registered handlers. When none of them
 * returns a response, the base server's own answer is used. Any URI containing /hc gets a fixed
 * body at once, and that is what ProxyHealthChecker probes.
 */
package com.xyz.lib.server

import com.xyz.base.utils.Logger
import com.xyz.base.utils.collection.firstNotNullOfIndexed
import com.xyz.lib.server.http.HttpServer
import com.xyz.lib.server.http.HttpServer.HttpResponse
import com.xyz.lib.server.http.HttpServer.HttpSession

class RequestRouter(port: Int = 0) : HttpServer(port) {

    private val requestHandlers = ArrayList<RequestHandler>()

    init {
        setTaskExecutor(ServerTaskExecutor())
    }

    fun addRequestHandler(requestHandler: RequestHandler) {
        // Duplicates are found by equals, so adding the same handler twice keeps one entry at its
        // first position.
        if (requestHandlers.contains(requestHandler)) {
            return
        }
        requestHandlers.add(requestHandler)
    }

    override fun serve(session: HttpSession): HttpResponse {
        // This matches anywhere in the URI, such as /a/hc/b, and it runs before the logging, so
        // probes leave no log lines.
        if (session.uri.contains("/hc")) {
            return newFixedLengthResponse("Check Fine")
        }
        Logger.verbose("=========================================================================================")
        Logger.verbose("On Request >>> ${session.method()} ${session.uri}")
        session.parameters().forEach { Logger.verbose("        [Params] ${it.key}: ${it.value}") }
        session.headers().forEach { Logger.verbose("        [Header] ${it.key}: ${it.value}") }
        Logger.verbose("=========================================================================================")
        // Handlers are asked in list order, and when none gives a non-null response the request
        // falls back to super.serve.
        return requestHandlers.firstNotNullOfIndexed { _, serverHandler -> serverHandler.handle(session) } ?: super.serve(session)
    }

    interface RequestHandler {
        fun handle(session: HttpSession): HttpResponse?
    }
}
