/*
 * SYMBOL is upper case and must match its JSON key in that case.
 */
package com.garvirix.prosignals.retrofit.model

class PivotTechSegmentScriptResult {
    var SYMBOL: String? = null
    var expiry: String? = null
}
