/*
 * Envelope whose data, when present, is one AddRecentAlertsResult.
 */
package com.garvirix.prosignals.retrofit.model

class AddRecentAlertsResponse {
    var error: Boolean = false
    var message: String? = null
    var data: AddRecentAlertsResult? = null
}
