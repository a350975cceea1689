/*
 * Reuses ExpiryResult for data, the same type ExpiryResponse carries.
 */
package com.garvirix.prosignals.retrofit.model

/**
 * data carries the plan expiry after the payment.
 */
class UpdatePaymentStatusResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ExpiryResult? = null
}
