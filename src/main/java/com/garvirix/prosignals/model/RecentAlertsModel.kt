/*
 * JvmName renames the setter of isName to setIsName; by default it would be setName and clash with
 * the setter of name.
 */
package com.garvirix.prosignals.model

/**
 * One alert subscription as stored in the recent_alerts table.
 */
class RecentAlertsModel {
    var id: Int? = null
    var alertID: String? = null
    var segment: String? = null
    var symbol: String? = null
    var name: String? = null
    @set:JvmName("setIsName")
    var isName: String? = null
    var time: String? = null
}
