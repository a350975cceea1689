/*
 * Envelope: error flag, message, and a ForgotPasswordResult in data.
 */
package com.garvirix.prosignals.retrofit.model

class ForgotPasswordResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ForgotPasswordResult? = null
}
