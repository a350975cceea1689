/*
 * Field names, indictors_order included, are matched to JSON keys exactly as spelt.
 */
package com.garvirix.prosignals.retrofit.model

class MarketScannerResult {
    var id: String? = null
    var name: String? = null
    var image: String? = null
    var indictors_order: String? = null
}
