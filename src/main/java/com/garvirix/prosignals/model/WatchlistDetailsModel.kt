/*
 * Holds a watchlist's name and ID, both null until assigned.
 */
package com.garvirix.prosignals.model

class WatchlistDetailsModel {
    var mwName: String? = null
    var mwID: String? = null
}
