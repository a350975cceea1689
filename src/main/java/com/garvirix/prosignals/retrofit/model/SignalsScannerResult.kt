/*
 * One scanner row: symbol, segment, buy and sell levels, stop, three targets, entry and timeframe,
 * all nullable strings.
 */
package com.garvirix.prosignals.retrofit.model

class SignalsScannerResult {
    var segment:String? = null
    var symbol:String? = null
    var buyabove:String? = null
    var sellbelow:String? = null
    var sl:String? = null
    var tar1:String? = null
    var tar2:String? = null
    var tar3:String? = null
    var entry:String? = null
    var timeframe:String? = null
}
