/*
 * data is a list of GetExpiryResult, null when the body omits it.
 */
package com.garvirix.prosignals.retrofit.model

import java.util.ArrayList

class GetExpiryResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ArrayList<GetExpiryResult>? = null
}
