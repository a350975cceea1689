/*
 * Holds compile-time string constants for the rest of the app: two backend base addresses,
 * key-like names for user fields, names of chart, watchlist, alert, scanner and pivot tables, a
 * messaging topic name, and key strings for notification clicks, EOD charts, the market scanner
 * and live signals.
 */
package com.garvirix.prosignals.utils

object MyConstant {
    /**
     * Both base addresses end in a slash, and this one is the image base plus "api/", so relative
     * paths should be appended without a leading slash.
     */
    const val BASE_URL: String = "https://www.signals-backend.example/service_api/api/"
    const val BASE_URL_IMAGE_PATH: String = "https://www.signals-backend.example/service_api/"

    const val USER_ID: String = "uid"
    const val EMAIL_ID: String = "email_id"
    const val MOBILE_NUMBER: String = "mobile_number"
    const val MARKET_WATCH_ID: String = "mwid"

    const val TABLE_NSE_CASH_CHART: String = "NSE_Cash_Chart"
    const val TABLE_NSE_CASH_EOD_CHART: String = "NSE_Cash_Eod_Chart"
    const val TABLE_NSE_FUTURE_CHART: String = "NSE_Future_Chart"
    const val TABLE_NSE_FUTURE_EOD_CHART: String = "NSE_Future_Eod_Chart"
    const val TABLE_MCX_CHART: String = "MCX_Chart"
    const val TABLE_MCX_EOD_CHART: String = "MCX_Eod_Chart"
    const val TABLE_MARKET_WATCHLIST: String = "table_market_watchlist"
    const val TABLE_TRIGGERED_ALERTS: String = "table_triggered_alerts"
    /**
     * Unlike most other list tables, this value has no "table_" prefix, so table names cannot be
     * built from a shared prefix.
     */
    const val TABLE_ACTIVE_RECENT_ALERTS: String = "recent_alerts"
    const val TABLE_MARKET_SCANNER: String = "table_market_scanner"
    const val TABLE_PIVOT_TECHNICAL_LEVEL_SCRIPT: String = "table_pivot_technical_level_script"

    /**
     * Topic names are matched as exact, case-sensitive strings.
     */
    const val FIREBASE_BASIC_TOPIC: String = "BasicMessages"

    // cid of each chart table
    const val CID_TABLE_NSE_CASH_CHART: String = "1"
    const val CID_TABLE_NSE_CASH_EOD_CHART: String = "2"
    const val CID_TABLE_NSE_FUTURE_CHART: String = "3"
    const val CID_TABLE_NSE_FUTURE_EOD_CHART: String = "4"
    const val CID_TABLE_MCX_CHART: String = "5"
    const val CID_TABLE_MCX_EOD_CHART: String = "6"

    const val REFERENCE_CODE_FROM: String = "REFERENCE_CODE_FROM"

    // notification click keys
    const val NOTIFICATION_ADMIN_CLICK_ID: String = "notification_admin_click_id"
    const val NOTIFICATION_RECENT_ALERT_CLICK_ID: String = "notification_recent_alert_click_id"
    const val NOTIFICATION_RECENT_ALERT_SYMBOL: String = "notification_recent_alert_symbol"
    const val NOTIFICATION_RECENT_ALERT_SEGMENT: String = "notification_recent_alert_segment"

    const val EOD_SYMBOL_KEY: String = "eod_symbol_key"
    const val EOD_SEGMENT_KEY: String = "eod_segment_key"
    const val EOD_IS_CHART_CLICKED_FROM_SIGNAL_SCANNER_KEY: String = "eod_is_chart_clicked_from_signal_scanner_key"

    // market scanner (live chart)
    const val MARKET_SCANNER_CHART_SYMBOL_KEY: String = "market_scanner_cart_symbol_key"
    const val MARKET_SCANNER_CHART_SEGMENT_KEY: String = "market_scanner_cart_segment_key"
    const val MARKET_SCANNER_CHART_IS_EOD_SEGMENT: String = "market_scanner_cart_is_eod_segment"
    const val MARKET_SCANNER_INDICATOR_ID: String = "market_scanner_indicator_id"
    const val MARKET_SCANNER_INDICATOR_NAME: String = "market_scanner_indicator_name"

    // Live Signals (shared via bundle)
    const val PARAM_LIVE_SIGNALS_TABLE_NAME_BUNDLE_KEY: String = "param_live_signals_table_name_bundle_key"
    const val PARAM_LIVE_SIGNALS_TABLE_NAME_IMAGE_URL: String = "param_live_signals_table_name_image_url"
    const val PARAM_LIVE_SIGNALS_TABLE_NAME_SYMBOL_NAME: String = "param_live_signals_table_name_symbol_name"
}
