/*
 * amount and duration are strings; nothing here parses them as numbers.
 */
package com.garvirix.prosignals.retrofit.model

class PlanAndPricingResult {
    var id: String? = null
    var name: String? = null
    var amount: String? = null
    var duration: String? = null
}
