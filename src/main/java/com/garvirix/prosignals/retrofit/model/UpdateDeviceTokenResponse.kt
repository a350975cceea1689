/*
 * Envelope: error flag, message, and an UpdateDeviceTokenResult in data.
 */
package com.garvirix.prosignals.retrofit.model

class UpdateDeviceTokenResponse {
    var error: Boolean = false
    var message: String? = null
    var data: UpdateDeviceTokenResult? = null
}
