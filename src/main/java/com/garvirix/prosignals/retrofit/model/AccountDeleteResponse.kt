/*
 * Envelope: error flag, message, and an AccountDeleteResult in data, null when absent.
 */
package com.garvirix.prosignals.retrofit.model

class AccountDeleteResponse {
    var error: Boolean = false
    var message: String? = null
    var data: AccountDeleteResult? = null
}
