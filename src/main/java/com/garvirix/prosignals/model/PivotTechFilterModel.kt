/*
 * Mutable pair of symbol and segment, both null until set.
 */
package com.garvirix.prosignals.model

class PivotTechFilterModel {
    var symbol: String? = null
    var segment: String? = null
}
