/*
 * Every field, id included, is a nullable String left null when absent.
 */
package com.garvirix.prosignals.retrofit.model

/**
 * isdefault is "1" for the Default list and "0" for the user's own lists.
 */
class GetMarketWatchListResult {
    var id: String? = null
    var title: String? = null
    var isdefault: String? = null
}
