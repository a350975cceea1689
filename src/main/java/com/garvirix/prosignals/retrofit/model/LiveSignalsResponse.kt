/*
 * data lists the chart categories, null when the body omits it.
 */
package com.garvirix.prosignals.retrofit.model

import java.util.ArrayList

class LiveSignalsResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ArrayList<LiveSignalsResult>? = null
}
