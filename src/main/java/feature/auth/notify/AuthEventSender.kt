/*
 * Forwards auth statistics calls to StatisticsService as coroutines launched in a scope built from
 * the injected context, so each method returns without waiting.
 */
package feature.auth.notify

import feature.auth.events.AuthEvent
import feature.statist.StatisticsService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AuthEventSender(
    private val statistics: StatisticsService,
    coroutineContext: CoroutineContext,
) {
    private val scope = CoroutineScope(coroutineContext)

    fun refresh() {
        scope.launch {
            statistics.refresh()
        }
    }

    fun send(event: AuthEvent, eventName: String) {
        scope.launch {
            statistics.addEvent(event, eventName)
        }
    }

    /**
     * Stop is launched like the other calls, so nothing here makes it run after earlier sends
     * finish.
     */
    fun stop() {
        scope.launch {
            statistics.stop()
        }
    }
}
