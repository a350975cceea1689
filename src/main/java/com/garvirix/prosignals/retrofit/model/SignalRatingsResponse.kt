package com.garvirix.prosignals.retrofit.model

/**
 * Holds a ratings reply: error flag, message, EMA and trend as strings.
 */
class SignalRatingsResponse {
    var message:String? = null
    var error:Boolean = false
    var EMA:String? = null
    var trend:String? = null
}
