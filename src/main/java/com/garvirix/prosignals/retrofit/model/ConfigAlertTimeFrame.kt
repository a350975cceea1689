/*
 * Every field, id and time included, is a nullable String.
 */
package com.garvirix.prosignals.retrofit.model

class ConfigAlertTimeFrame {
    var id: String? = null
    var time: String? = null
    var type: String? = null
}
