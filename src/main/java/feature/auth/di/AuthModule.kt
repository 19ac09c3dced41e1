/*
 * Koin definitions for the auth feature and its repository.
 */
package feature.auth.di

import feature.auth.data.repository.AuthRepository
import org.koin.dsl.module

val AuthModule = module {
    single(definition = AuthServiceFactory)
    single { AuthRepository(get()) }
}
