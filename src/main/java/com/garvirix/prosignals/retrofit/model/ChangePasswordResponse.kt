/*
 * Envelope: error flag, message, and a ChangePasswordResult in data.
 */
package com.garvirix.prosignals.retrofit.model

class ChangePasswordResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ChangePasswordResult? = null
}
