/*
 * Plain mutable holder: id defaults to 0, and the text fields, order included, default to null.
 */
package com.garvirix.prosignals.model

/**
 * One market-scanner indicator as stored in the table_market_scanner table.
 */
class MarketScannerListModel {
    var id: Int = 0
    var scannerId: String? = null
    var name: String? = null
    var image: String? = null
    var order: String? = null
}
