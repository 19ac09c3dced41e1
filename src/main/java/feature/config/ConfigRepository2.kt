package feature.config

import feature.config.model.ConfigData

interface ConfigRepository2 {
    suspend fun fetch(): ConfigData
}
