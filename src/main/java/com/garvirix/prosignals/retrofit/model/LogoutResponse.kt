/*
 * Only the error flag and the message; there is no data field.
 */
package com.garvirix.prosignals.retrofit.model

class LogoutResponse {
    var error: Boolean = false
    var message: String? = null
}
