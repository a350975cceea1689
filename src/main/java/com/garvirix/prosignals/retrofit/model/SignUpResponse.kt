/*
 * token sits at top level beside data, as in LoginResponse.
 */
package com.garvirix.prosignals.retrofit.model

class SignUpResponse {
    var error: Boolean = false
    var message: String? = null
    var token: String? = null
    var data: SignUpResult? = null
}
