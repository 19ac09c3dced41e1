/*
 * Defines fetch outcomes, with Success as one stateless singleton case.
 */
package feature.deviceapps.data.service

interface FetchResult {
    data object Success : FetchResult
}
