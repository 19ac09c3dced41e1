/*
 * Upload outcome: success, or an error holding its cause.
 */
package feature.deviceapps.data.service.result

sealed interface AppResult

data object AppResultSuccess : AppResult

class AppResultError(val cause: Throwable) : AppResult
