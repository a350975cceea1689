/*
 * Pairs a symbol name with a count; both stay null until set.
 */
package com.garvirix.prosignals.model

class SavedSymbolTag {
    var symbolName: String? = null
    var count: Int? = null
}
