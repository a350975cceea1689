/*
 * Envelope carrying one ExpiryResult in data, the same type UpdatePaymentStatusResponse uses.
 */
package com.garvirix.prosignals.retrofit.model

class ExpiryResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ExpiryResult? = null
}
