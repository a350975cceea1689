/*
 * One row of pivot level data, with previous-day levels, pivot, resistances, supports and buy and
 * sell figures, each held as a nullable string.
 */
package com.garvirix.prosignals.retrofit.model

class PivotTechLevelResult {
    /**
     * Even id and update are strings, so callers must parse any numeric or date value themselves
     * and handle null before doing so.
     */
    var id:String?=null
    var SYMBOL:String?=null
    var segment:String?=null
    var Expiry:String?=null
    var Previous_Day_High:String?=null
    var Previous_Day_Low:String?=null
    var Previous_Day_Close:String?=null
    var Resistance_1:String?=null
    var Resistance_2:String?=null
    var Resistance_3:String?=null
    var Pivot_Point:String?=null
    var Support_1:String?=null
    var Support_2:String?=null
    var Support_3:String?=null
    var Previous_close:String?=null
    var BUY_Above:String?=null
    var BTGT1:String?=null
    var BTGT2:String?=null
    var BTGT3:String?=null
    var BSL:String?=null
    var SELL_Below:String?=null
    var SSL:String?=null
    var STGT1:String?=null
    var STGT2:String?=null
    var STGT3:String?=null
    var update:String?=null
}
