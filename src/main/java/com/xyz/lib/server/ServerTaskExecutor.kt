/*
 * Runs each client handler on a cached thread pool and remembers its Future by handler. This lets
 * a handler be cancelled later or replaced when it is executed again.
 */
package com.xyz.lib.server

import com.xyz.lib.server.http.HttpServer.ClientHandler
import com.xyz.lib.server.http.HttpServer.TaskExecutor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class ServerTaskExecutor : TaskExecutor {

    private var mExecutorService: ExecutorService = Executors.newCachedThreadPool()
    private val tasks: HashMap<ClientHandler, Future<*>> by lazy(TaskMapFactory.instance)

    override fun reset() {
        // shutdownNow interrupts running tasks, and a fresh pool is made so later execute calls
        // still have somewhere to run.
        mExecutorService.shutdownNow()
        mExecutorService = Executors.newCachedThreadPool()
    }

    override fun execute(code: ClientHandler) {
        // A handler already in the map is interrupted before its new run is stored under the same
        // key.
        cancel(code)
        val future = mExecutorService.submit(code)
        tasks[code] = future
    }

    override fun cancel(clientHandler: ClientHandler) {
        tasks.remove(clientHandler)?.cancel(true)
    }

    private class TaskMapFactory : () -> HashMap<ClientHandler, Future<*>> {

        companion object {
            val instance = TaskMapFactory()
        }

        override fun invoke(): HashMap<ClientHandler, Future<*>> {
            return HashMap()
        }
    }
}
