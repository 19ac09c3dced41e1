/*
 * Download outcomes emitted as FetchResult items. CachedFile extends DownloadFile, so a check for
 * DownloadFile also matches a cached file.
 */
package common.download

import feature.deviceapps.data.service.FetchResult
import java.io.File
import java.io.IOException

sealed interface DownloadStatus : FetchResult

class DownloadError(val cause: Throwable) : DownloadStatus

class DownloadProgressValue(val progress: Int) : DownloadStatus

open class DownloadFile(val file: File) : DownloadStatus

class CachedFile(file: File) : DownloadFile(file)

class DownloadException(message: String) : IOException(message)
