/*
 * token sits at top level beside data, not inside the LoginResult.
 */
package com.garvirix.prosignals.retrofit.model

class LoginResponse {
    var error: Boolean = false
    var message: String? = null
    var token: String? = null
    var data: LoginResult? = null
}
