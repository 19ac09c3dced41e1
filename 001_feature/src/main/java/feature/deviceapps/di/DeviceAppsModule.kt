package feature.deviceapps.di

import feature.deviceapps.data.DeviceAppsRepository
import feature.deviceapps.update.AppsRepository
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
}
