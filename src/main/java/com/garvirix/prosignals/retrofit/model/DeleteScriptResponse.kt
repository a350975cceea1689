/*
 * Envelope: error flag, message, and a DeleteScriptResult in data.
 */
package com.garvirix.prosignals.retrofit.model

class DeleteScriptResponse {
    var error: Boolean = false
    var message: String? = null
    var data: DeleteScriptResult? = null
}
