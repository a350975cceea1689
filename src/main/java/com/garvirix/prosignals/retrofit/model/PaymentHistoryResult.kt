/*
 * Every field, the dates and the debited amount included, is a nullable String that nothing here
 * parses.
 */
package com.garvirix.prosignals.retrofit.model

class PaymentHistoryResult {
    var transaction_id: String? = null
    var created_at: String? = null
    var plan_name: String? = null
    var plan_duration: String? = null
    var plan_startdate: String? = null
    var plan_expiry: String? = null
    var net_amount_debit: String? = null
    var status: String? = null
}
