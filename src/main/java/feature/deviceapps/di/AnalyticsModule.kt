/*
 * Koin definitions for one AppFlowCollector and one StatisticsService, each a single instance
 * built from dependencies resolved in the container.
 */
package feature.deviceapps.di

import core.di.Qualifiers
import feature.deviceapps.flow.AppFlowCollector
import feature.statist.StatisticsService
import kotlin.coroutines.CoroutineContext
import org.koin.dsl.module

val AnalyticsModule = module {
    // The collector's context is looked up by type CoroutineContext under the Qualifiers.Analytics
    // qualifier.
    single<AppFlowCollector> {
        AppFlowCollector(
            statisticsService = get(),
            context = get<CoroutineContext>(qualifier = Qualifiers.Analytics),
            config = get()
        )
    }
    single { StatisticsService(get(), get(), get(), get()) }
}
