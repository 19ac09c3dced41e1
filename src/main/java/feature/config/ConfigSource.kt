/*
 * Fetches config data from some source, suspending until it is done.
 */
package feature.config

import feature.config.model.ConfigData

interface ConfigSource {
    suspend fun fetch(): ConfigData
}
