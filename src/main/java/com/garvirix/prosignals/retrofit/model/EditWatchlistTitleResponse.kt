/*
 * Envelope: error flag, message, and an EditWatchlistTitleResult in data.
 */
package com.garvirix.prosignals.retrofit.model

class EditWatchlistTitleResponse {
    var error: Boolean = false
    var message: String? = null
    var data: EditWatchlistTitleResult? = null
}
