/*
 * Callback that takes a segment and a nullable symbol to open a chart from the market scanner.
 */
package com.garvirix.prosignals.Interface

interface ChartClickListenerMarketScanner {
    fun onClickChartFromMarketScanner(segment: String, symbol: String?)
}
