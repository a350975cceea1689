/*
 * children is an array, not a list, and stays null when absent.
 */
package com.garvirix.prosignals.retrofit.model

/**
 * One chart category (cid) with its symbols.
 */
class LiveSignalsResult {
    var id: String? = null
    var name: String? = null
    var children: Array<LiveSignalsChildren>? = null
}
