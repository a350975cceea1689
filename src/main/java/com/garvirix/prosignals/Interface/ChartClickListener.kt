/*
 * Callback that takes a segment and a nullable symbol to open a chart from the signal scanner.
 */
package com.garvirix.prosignals.Interface

interface ChartClickListener {
    fun onClickChartFromSignalScanner(segment: String, symbol: String?)
}
