/*
 * Comparator for sorting lists of MarketWatchLiveRateResult.
 */
package com.garvirix.prosignals.comparator

import com.garvirix.prosignals.retrofit.model.MarketWatchLiveRateResult

/**
 * Orders market-watch rows by their change in percent, the highest first, so the gainers come
 * before the losers.
 */
class CustomComparator : Comparator<MarketWatchLiveRateResult> {
    /**
     * The swapped arguments make the order descending, and a null counts as 0.0, so 1.5, -0.7 and
     * null sort as 1.5, null, -0.7.
     */
    override fun compare(first: MarketWatchLiveRateResult, second: MarketWatchLiveRateResult): Int =
        (second.changepercentdouble ?: 0.0).compareTo(first.changepercentdouble ?: 0.0)
}
