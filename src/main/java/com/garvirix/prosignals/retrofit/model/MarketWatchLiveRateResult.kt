/*
 * Gson-bound live quote row for one watchlist instrument, holding identifiers, bid and ask sizes
 * and prices, open, high, low and previous close, open interest, lot size and contract fields. All
 * values except one are nullable Strings, so the caller must parse numbers and dates. A key that
 * is missing leaves its field null.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MarketWatchLiveRateResult {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("Exch")
    @Expose
    var exch: String? = null

    @SerializedName("sorder")
    @Expose
    var sorder: String? = null

    /**
     * The property name is capitalised, but Gson binds it through the "Token" key.
     */
    @SerializedName("Token")
    @Expose
    var Token: String? = null

    @SerializedName("multiplier")
    @Expose
    var multiplier: String? = null

    @SerializedName("dispname")
    @Expose
    var dispname: String? = null

    @SerializedName("Symbol")
    @Expose
    var symbol: String? = null

    /**
     * These keys are lowercase "ltp" and "change", unlike the capitalised keys in
     * IndexLiveRateResult, so the two models cannot be swapped.
     */
    @SerializedName("ltp")
    @Expose
    var ltp: String? = null

    @SerializedName("change")
    @Expose
    var change: String? = null

    @SerializedName("bqty")
    @Expose
    var bqty: String? = null

    @SerializedName("bid")
    @Expose
    var bid: String? = null

    @SerializedName("ask")
    @Expose
    var ask: String? = null

    @SerializedName("aqty")
    @Expose
    var aqty: String? = null

    @SerializedName("open")
    @Expose
    var open: String? = null

    @SerializedName("high")
    @Expose
    var high: String? = null

    @SerializedName("low")
    @Expose
    var low: String? = null

    @SerializedName("pclose")
    @Expose
    var pclose: String? = null

    @SerializedName("oi")
    @Expose
    var oi: String? = null

    @SerializedName("lotsize")
    @Expose
    var lotsize: String? = null

    /**
     * expiry, opttype, strikeprice and instrtype stay null whenever the response omits them.
     */
    @SerializedName("expiry")
    @Expose
    var expiry: String? = null

    @SerializedName("opttype")
    @Expose
    var opttype: String? = null

    @SerializedName("strikeprice")
    @Expose
    var strikeprice: String? = null

    @SerializedName("instrtype")
    @Expose
    var instrtype: String? = null

    @SerializedName("changepercent")
    @Expose
    var changepercent: String? = null

    /**
     * This is the only numeric field, and it binds from its own key separate from the text
     * changepercent, so it needs no parsing.
     */
    @SerializedName("changepercentdouble")
    @Expose
    var changepercentdouble: Double? = null

    @SerializedName("volume")
    @Expose
    var volume: String? = null



}
