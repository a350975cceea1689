/*
 * Envelope whose data holds one ConfigResult, null when the body omits it.
 */
package com.garvirix.prosignals.retrofit.model

class ConfigResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ConfigResult? = null
}
