/*
 * error defaults to false; data is plain text, null when absent.
 */
package com.garvirix.prosignals.retrofit.model

/**
 * data is the OTP sent to the mobile number.
 */
class SendOTPResponse {
    var error: Boolean = false
    var message: String? = null
    var data: String? = null
}
