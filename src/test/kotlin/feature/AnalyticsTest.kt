/*
 * Checks that auth events and collected app events reach the server's statistics file, and that
 * events sent after stop are dropped.
 */
package feature

import feature.auth.events.AuthEvent
import feature.auth.notify.AuthEventSender
import feature.deviceapps.flow.AppFlowCollector
import feature.deviceapps.presentation.model.Device
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertFalse
import kotlinx.coroutines.flow.flowOf

class AnalyticsTest : ServerTest() {
    @Test
    fun authEventsAreSentUntilStopped() {
        val sender = koin.get<AuthEventSender>()
        sender.send(AuthEvent.LOGIN, "login")
        sender.refresh()
        assertContains(statistics("LOGIN"), """{"name":"login","event":"LOGIN"}""")
        sender.stop()
        sender.send(AuthEvent.LOGOUT, "logout")
        sender.refresh()
        sender.send(AuthEvent.LOGIN, "again")
        sender.refresh()
        // Waiting for "again" proves a later send has happened, so a missing logout shows that the
        // event sent while stopped was dropped.
        assertFalse("logout" in statistics("again"))
    }

    @Test
    fun collectedEventsReachStatistics() {
        val collector = koin.get<AppFlowCollector>()
        val device = Device("1", "phone")
        collector.collectDevice(device)
        collector.collectPackage(device, "app.a")
        collector.revokePackage(device, "app.a")
        // The null item is filtered out, so only "list" becomes an app event.
        collector.launchAppFlow(flowOf("list", null))
        // The stat flow triggers refresh, which posts the queued events.
        collector.launchStatFlow(flowOf(Unit))
        val sent = statistics("revoke app.a")
        listOf(""""name":"device"""", "package app.a", """{"name":"app","event":"list"}""").forEach { assertContains(sent, it) }
    }
}
