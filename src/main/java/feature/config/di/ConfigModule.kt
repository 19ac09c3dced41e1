/*
 * Koin definitions: one HttpConfigSource bound as ConfigSource with the IO-qualified context, and
 * one ConfigRepository whose four dependencies, one of them IO-qualified, come from the container.
 */
package feature.config.di

import core.di.Qualifiers
import feature.config.ConfigRepository
import feature.config.ConfigSource
import feature.config.HttpConfigSource
import org.koin.dsl.module

val ConfigModule = module {
    single<ConfigSource> {
        HttpConfigSource(
            json = get(),
            context = get(Qualifiers.IO),
            client = get()
        )
    }
    single { ConfigRepository(get(), get(Qualifiers.IO), get(), get()) }
}
