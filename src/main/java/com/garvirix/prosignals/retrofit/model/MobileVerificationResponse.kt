/*
 * Envelope: error flag, message, and a MobileVerificationResult in data.
 */
package com.garvirix.prosignals.retrofit.model

class MobileVerificationResponse {
    var error: Boolean = false
    var message: String? = null
    var data: MobileVerificationResult? = null
}
