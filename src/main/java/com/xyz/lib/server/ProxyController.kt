/*
 * Keeps one shared router and a health checker. The checker's listener stores each reported state
 * and restarts the router on any change to a state other than GOOD. ensureRunning starts both only
 * when the router is not alive, and addHandler attaches request handlers to the router.
 */
package com.xyz.lib.server

object ProxyController {

    private var router: RequestRouter = RequestRouter()
    private var state = ProxyHealthChecker.HealthState.UNKNOWN

    private var healthChecker: ProxyHealthChecker? = ProxyHealthChecker().apply {
        setListener(object : ProxyHealthChecker.HealthListener {
            override fun onStateChanged(
                old: ProxyHealthChecker.HealthState,
                new: ProxyHealthChecker.HealthState
            ) {
                ProxyController.state = new
                // Both BAD and UNKNOWN lead here, so a router that stops being alive also gets
                // restarted.
                if (new != ProxyHealthChecker.HealthState.GOOD) {
                    // Restart the server when it no longer answers well
                    ProxyController.router.stop()
                    ProxyController.router.start()
                }
            }
        })
    }

    fun getState(): ProxyHealthChecker.HealthState {
        return state
    }

    fun getPort(): Int {
        return router.port()
    }

    fun isHealthy(): Boolean {
        return router.isAlive
    }

    fun addHandler(requestHandler: RequestRouter.RequestHandler) {
        router.addRequestHandler(requestHandler)
    }

    fun ensureRunning() {
        if (isHealthy()) {
            return
        }
        router.start()
        healthChecker?.start()
    }
}
