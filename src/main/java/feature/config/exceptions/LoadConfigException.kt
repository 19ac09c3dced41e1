/*
 * Wraps the failure that stopped the config from loading.
 */
package feature.config.exceptions

class LoadConfigException(cause: Throwable) : Exception(cause)
