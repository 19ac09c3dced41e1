/*
 * Helpers that turn flow items and device actions into statistics events with fixed names. Each
 * item of a stat flow triggers one statistics send.
 */
package feature.deviceapps.flow

import feature.deviceapps.presentation.model.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

/**
 * Null items are dropped, so a flow of "list" and null adds exactly one event.
 */
internal suspend fun runAppFlow(flow: Flow<*>, collector: AppFlowCollector) =
    flow.filterNotNull().collect { collector.statisticsService.addEvent(it, "app") }

internal suspend fun runFileFlow(flow: Flow<*>, collector: AppFlowCollector) =
    flow.filterNotNull().collect { collector.statisticsService.addEvent(it, "file") }

internal suspend fun runStatFlow(flow: Flow<*>, collector: AppFlowCollector) =
    flow.collect { collector.statisticsService.refresh() }

internal suspend fun runCollectDevice(collector: AppFlowCollector, device: Device) =
    collector.statisticsService.addEvent(device, "device")

/**
 * The argument order differs between these helpers, so check the positions when calling them.
 */
internal suspend fun runCollectPackage(collector: AppFlowCollector, packageName: String, device: Device) =
    collector.statisticsService.addEvent(device, "package $packageName")

internal suspend fun runRevokePackage(device: Device, collector: AppFlowCollector, packageName: String) =
    collector.statisticsService.addEvent(device, "revoke $packageName")
