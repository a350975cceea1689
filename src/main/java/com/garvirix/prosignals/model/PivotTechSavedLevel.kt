/*
 * Mutable holder: id stays null until assigned, while position defaults to 0.
 */
package com.garvirix.prosignals.model

/**
 * One script saved for the pivot and technical levels screen.
 */
class PivotTechSavedLevel {
    var id: Int? = null
    var segment: String? = null
    var symbol: String? = null
    var expiry: String? = null
    var position: Int = 0
}
