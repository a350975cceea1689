/*
 * Every field, pubDate and link included, is a nullable String kept as received.
 */
package com.garvirix.prosignals.retrofit.model

class NewsResult {
    var title: String? = null
    var description: String? = null
    var pubDate: String? = null
    var source: String? = null
    var image: String? = null
    var link: String? = null
}
