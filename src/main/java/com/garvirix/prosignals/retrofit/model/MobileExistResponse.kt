/*
 * Envelope: error flag, message, and a MobileExistResult in data.
 */
package com.garvirix.prosignals.retrofit.model

class MobileExistResponse {
    var error: Boolean = false
    var message: String? = null
    var data: MobileExistResult? = null
}
