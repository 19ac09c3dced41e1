/*
 * Registers the device-apps feature's Koin singletons: the repository bound as AppsRepository,
 * plus the services, data source, downloader, app list holder and interactor. Every definition is
 * single, so each type is built once on first request and then shared.
 */
package feature.deviceapps.di

import common.download.Downloader
import core.di.Qualifiers
import feature.deviceapps.data.DeviceAppsRepository
import feature.deviceapps.data.service.AppService
import feature.deviceapps.data.service.UploadService
import feature.deviceapps.data.source.AppDataSource
import feature.deviceapps.update.AppListHolder
import feature.deviceapps.update.AppsRepository
import feature.deviceapps.update.DeviceAppsInteractor
import org.koin.dsl.module

val DeviceAppsModule = module {
    single<AppsRepository> {
        // Each positional get() resolves by its constructor parameter's type, so all seven types
        // must be registered in Koin.
        DeviceAppsRepository(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    single { AppService(get(), get(), get()) }
    single { UploadService(get()) }
    single { AppDataSource(get(), get(), get()) }
    single { Downloader(get(), get()) }
    single { AppListHolder() }
    // The third argument is the IO-qualified dependency, while the first two resolve by type.
    single { DeviceAppsInteractor(get(), get(), get(Qualifiers.IO)) }
}
