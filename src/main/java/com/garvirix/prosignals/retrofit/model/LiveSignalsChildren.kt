/*
 * Both fields are nullable strings, kept exactly as received.
 */
package com.garvirix.prosignals.retrofit.model

/**
 * One symbol of a chart category with the link of its chart image.
 */
class LiveSignalsChildren {
    var name: String? = null
    var imagelink: String? = null
}
