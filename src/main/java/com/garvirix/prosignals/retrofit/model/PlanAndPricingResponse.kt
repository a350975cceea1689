/*
 * key and salt sit at top level, beside the plan list in data.
 */
package com.garvirix.prosignals.retrofit.model

import java.util.ArrayList

class PlanAndPricingResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ArrayList<PlanAndPricingResult>? = null
    var key: String? = null
    var salt: String? = null
}
