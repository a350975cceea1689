/*
 * Envelope: error flag, message, and a DeleteMarketWatchListResult in data.
 */
package com.garvirix.prosignals.retrofit.model

class DeleteMarketWatchListResponse {
    var error: Boolean = false
    var message: String? = null
    var data: DeleteMarketWatchListResult? = null
}
