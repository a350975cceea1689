/*
 * Carries only the error flag and message; no data comes back.
 */
package com.garvirix.prosignals.retrofit.model

class AddMarketWatchListResponse {
    var error: Boolean = false
    var message: String? = null
}
