/*
 * Builds an AuthEventSender for Koin, taking the StatisticsService from the scope and the
 * coroutine context bound under the Analytics qualifier.
 */
package feature.auth.di

import core.di.Qualifiers
import feature.auth.notify.AuthEventSender
import kotlin.coroutines.CoroutineContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AuthServiceFactory : (Scope, ParametersHolder) -> AuthEventSender {
    /**
     * Ignores parametersHolder, so both dependencies come from the scope.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AuthEventSender {
        val coroutineContext = scope.get<CoroutineContext>(Qualifiers.Analytics)
        return AuthEventSender(
            statistics = scope.get(),
            coroutineContext = coroutineContext,
        )
    }
}
