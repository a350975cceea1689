/*
 * Same shape as ConfigAlertType: nullable id and name strings.
 */
package com.garvirix.prosignals.retrofit.model

class ConfigIndicatorAlertType {
    var id: String? = null
    var name: String? = null
}
