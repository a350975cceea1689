/*
 * error stays false when the body omits it; data is plain text.
 */
package com.garvirix.prosignals.retrofit.model

/**
 * data is the payment access key for one transaction.
 */
class AccessKeyResponse {
    var error: Boolean = false
    var message: String? = null
    var data: String? = null
}
