package app.proxy.cache

import com.xyz.lib.server.ProxyController
import com.xyz.lib.server.ProxyHealthChecker.HealthState
import com.xyz.lib.server.RequestRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProxyServerTest {

    /** J32: the router answers /hc; once it stops answering, the health checker restarts it. */
    @Test
    fun healthCheckerRestartsTheRouterWhenItStops() {
        println("packageCodePath=" + RuntimeEnvironment.getApplication().packageCodePath)
        ProxyController.ensureRunning()
        awaitState(HealthState.GOOD)
        val port = ProxyController.getPort()
        assertEquals("Check Fine", URL("http://127.0.0.1:$port/hc").readText())

        val router = ProxyController::class.java.getDeclaredField("router").apply { isAccessible = true }
            .get(ProxyController) as RequestRouter
        router.stop()
        awaitState(HealthState.UNKNOWN)
        awaitState(HealthState.GOOD)
        assertEquals(true, ProxyController.isHealthy())
        assertEquals("Check Fine", URL("http://127.0.0.1:${ProxyController.getPort()}/hc").readText())
    }

    private fun awaitState(state: HealthState) {
        val end = System.currentTimeMillis() + 10_000
        while (ProxyController.getState() != state && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(state, ProxyController.getState())
    }
}
