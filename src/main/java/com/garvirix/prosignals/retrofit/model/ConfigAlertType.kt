/*
 * Just an id and a name, both nullable strings kept as received.
 */
package com.garvirix.prosignals.retrofit.model

class ConfigAlertType {
    var id: String? = null
    var name: String? = null
}
