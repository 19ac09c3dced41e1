/*
 * Starts each flow or device and package operation as its own coroutine in a scope built from the
 * injected context, passing itself to top-level run functions. Every call returns at once without
 * waiting for the work to finish. Separately launched coroutines are not ordered, so finishing
 * order need not match call order.
 */
package feature.deviceapps.flow

import feature.config.ConfigRepository
import feature.deviceapps.presentation.model.Device
import feature.statist.StatisticsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AppFlowCollector(
    internal val statisticsService: StatisticsService,
    context: CoroutineContext,
    private val config: ConfigRepository
) {
    /**
     * Cancelling a Job in the given context cancels every coroutine launched from here.
     */
    private val scope = CoroutineScope(context)

    fun launchAppFlow(flow: Flow<*>) {
        scope.launch {
            runAppFlow(flow, this@AppFlowCollector)
        }
    }

    fun launchFileFlow(flow: Flow<*>) {
        scope.launch {
            runFileFlow(flow, this@AppFlowCollector)
        }
    }

    fun launchStatFlow(flow: Flow<*>) {
        scope.launch {
            runStatFlow(flow, this@AppFlowCollector)
        }
    }

    fun collectDevice(device: Device) {
        scope.launch { runCollectDevice(this@AppFlowCollector, device) }
    }

    fun collectPackage(
        device: Device,
        packageName: String
    ) {
        scope.launch { runCollectPackage(this@AppFlowCollector, packageName, device) }
    }

    fun revokePackage(
        device: Device,
        packageName: String
    ) {
        scope.launch {
            runRevokePackage(device, this@AppFlowCollector, packageName)
        }
    }
}
