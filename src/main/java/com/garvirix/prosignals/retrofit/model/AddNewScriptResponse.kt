/*
 * Like AddMarketWatchListResponse, it has only an error flag and a message, no data.
 */
package com.garvirix.prosignals.retrofit.model

class AddNewScriptResponse {
    var error: Boolean = false
    var message: String? = null
}
