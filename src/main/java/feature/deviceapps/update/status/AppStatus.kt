/*
 * The update status shown for an app: an error message, a progress value or the finished file.
 */
package feature.deviceapps.update.status

import java.io.File

sealed interface AppStatus

data class StatusError(val errorMessage: String) : AppStatus

data class StatusProgress(val progress: Int) : AppStatus

data class StatusFile(val file: File) : AppStatus
