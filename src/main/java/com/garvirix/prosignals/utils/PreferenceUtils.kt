/*
 * Keeps the signed-in user's profile, segment flags, subscription data, screen selections and
 * one-off flags in the private preference file named by PREF_NAME. One admin-alert switch is kept
 * in the app's default preference file instead. getInstance must run before any other member,
 * because it binds pref, prefDefault and the shared editor, and most accessors dereference these
 * with !!. Each getter reads one key with a fixed default, and each setter puts one key and calls
 * apply, which updates the in-memory copy at once and writes to disk in the background.
 * logoutAndClearAllPreferences writes the session and screen keys back to their getter defaults,
 * so a fresh login starts from the same values as a fresh install.
 */
package com.garvirix.prosignals.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

/**
 * A Kotlin object is a single instance, so pref, prefDefault and editor are shared by every caller
 * in the process, and the last getInstance call decides which Context they came from.
 */
object PreferenceUtils {
    const val PREF_NAME = "ProSignals"
    private const val PREF_TOKEN = "token"
    private const val PREF_USER_ID = "uid"
    private const val PREF_EMAIL = "email"
    private const val PREF_MOBILE = "mobile"
    const val PREF_TABLE_MCX_CHART_IMAGE_URL = "pref_table_mcx_chart_image_url"
    const val PREF_TABLE_MCX_CHART_SYMBOL_NAME = "pref_table_mcx_chart_symbol_name"
    const val PREF_TABLE_MCX_EOD_CHART_IMAGE_URL = "pref_table_mcx_eod_chart_image_url"
    const val PREF_TABLE_MCX_EOD_CHART_SYMBOL_NAME = "pref_table_mcx_eod_chart_symbol_name"
    const val PREF_TABLE_NSE_CASH_CHART_IMAGE_URL = "pref_table_nse_cash_chart_image_url"
    const val PREF_TABLE_NSE_CASH_CHART_SYMBOL_NAME = "pref_table_nse_cash_chart_symbol_name"
    const val PREF_TABLE_NSE_CASH_EOD_CHART_IMAGE_URL = "pref_table_nse_cash_eod_chart_image_url"
    const val PREF_TABLE_NSE_CASH_EOD_CHART_SYMBOL_NAME = "pref_table_nse_cash_eod_chart_symbol_name"
    const val PREF_TABLE_NSE_FUTURE_CHART_IMAGE_URL = "pref_table_nse_future_chart_image_url"
    const val PREF_TABLE_NSE_FUTURE_CHART_SYMBOL_NAME = "pref_table_nse_future_chart_symbol_name"
    const val PREF_TABLE_NSE_FUTURE_EOD_CHART_IMAGE_URL = "pref_table_nse_future_eod_chart_image_url"
    const val PREF_TABLE_NSE_FUTURE_EOD_CHART_SYMBOL_NAME = "pref_table_nse_future_eod_chart_symbol_name"
    private const val PREF_USER_NAME = "name"
    private const val PREF_CITY = "city"
    private const val PREF_STATUS = "status"
    private const val PREF_SEGMENT_NSE = "segment_nse"
    private const val PREF_SEGMENT_FONSE = "segment_fonse"
    private const val PREF_SEGMENT_NSECD = "segment_nsecd"
    private const val PREF_SEGMENT_MCX = "segment_mcx"
    private const val PREF_SEGMENT_NCDEX = "segment_ncdex"
    private const val PREF_EXPIRY_DATE = "expirydate"
    private const val PREF_SESSION_ID = "session_id"
    private const val PREF_RESET_KEY = "resetkey"
    private const val PREF_LAST_LOGIN = "lastlogin"
    private const val PREF_MOBILE_VERIFIED = "mobile_verified"
    private const val PREF_EMAIL_VERIFIED = "email_verified"
    private const val PREF_EMAIL_VERIFICATION_CODE = "email_verification_code"
    private const val PREF_DATE_REGISTERED = "dateregistered"
    private const val PREF_SUBSCRIPTION = "subscription"
    private const val PREF_REF = "ref"
    private const val PREF_REFCOMMPERCENT = "refcommpercent"
    private const val PREF_DID = "did"
    private const val PREF_IS_USER_LOG_IN = "is_user_log_in"
    private const val PREF_MARKET_WATCH_LIST_SAVED_SPINNER_ITEM_ID =
        "pref_market_watch_list_saved_spinner_item_mwid"
    private const val PREF_MARKET_WATCH_LIST_SAVED_SPINNER_ITEM_NAME =
        "pref_market_watch_list_saved_spinner_item_mwname"
    private const val PREF_IS_MARKET_WATCH_FIRST_LAUNCH = "pref_is_market_watch_first_launch"
    private const val PREF_IS_MARKET_SCANNER_FIRST_LAUNCH = "pref_is_market_scanner_first_launch"
    private const val PREF_MARKET_WATCH_SAVED_DATE = "pref_market_watch_saved_date"
    private const val PREF_MARKET_WATCH_LIST_ITEM_VIEW_TYPE_LIST_GRID =
        "pref_market_watch_list_item_grid_size_number"
    private const val PREF_PIVOT_TECHNICAL_LEVELS_SPINNER_ITEM_NAME =
        "pref_pivot_technical_levels_spinner_item_name"
    private const val PREF_CURRENT_DATE = "pref_current_date"
    private const val PREF_IS_PLAN_EXPIRED = "pref_is_plan_expired"
    private const val PREF_ADMIN_WHATSAPP = "pref_admin_whatsapp"
    private const val PREF_MY_REFERRAL_CODE = "MY_REFERRAL_CODE"
    private const val PREF_IS_LIVE_SIGNAL_DATA_FETCHED = "pref_is_live_signal_data_fetched"
    private const val PREF_IS_ADMIN_RECENT_ALERT_ENABLE = "setting_pref_admin_recent_alert"
    private const val PREF_IS_NEW_DEVICE_LOG_IN = "pref_is_new_device_log_in"
    private const val PREF_IS_NEW_NOTIFICATION_UNREAD = "pref_is_new_notification_unread"
    private const val PREF_IS_RECENT_ALERT_ACTIVE_SAVED = "pref_is_recent_alert_active_saved"
    private const val PREF_IS_ADMIN_MESSAGE_ACTIVITY_IS_OPEN =
        "pref_is_admin_message_activity_is_open"
    private const val PREF_MARKET_SCANNER_INDICATORS_SPINNER_SAVED_ITEM =
        "pref_market_scanner_indicators_spinner_saved_item"
    private const val PREF_MARKET_SCANNER_INDICATORS_SPINNER_TIME_FRAME_SAVED_ITEM =
        "pref_market_scanner_indicators_spinner_time_frame_saved_item"
    private const val PREF_MARKET_SCANNER_SAVED_INDICATORS_NAME =
        "pref_market_scanner_saved_indicators_name"
    private const val PREF_MARKET_SCANNER_SAVED_INDICATORS_ID =
        "pref_market_scanner_saved_indicators_id"
    private const val PREF_IS_APP_OPEN = "pref_is_app_open"
    private const val PREF_DEVICE_TOKEN = "pref_device_token"
    private const val PREF_IS_SEBI_MESSAGE_SHOWN = "pref_is_sebi_message_shown"

    const val KEY_LAUNCH_COUNT = "launch_count"
    const val KEY_DO_NOT_SHOW_AGAIN = "dont_show_again"
    const val KEY_FIRST_LAUNCH_TIME = "first_launch_time"

    const val LAUNCHES_REQUIRED = "launches_required"
    const val DAYS_REQUIRED = "days_required"

    private const val DEFAULT_TEXT = "Default"
    /**
     * Stays null until getInstance runs; every getter except the admin-alert one reads from this
     * file.
     */
    var pref: SharedPreferences? = null
    /**
     * Holds the app's default preferences, a separate file from PREF_NAME; only
     * isAdminRecentAlertEnable and logout touch it.
     */
    var prefDefault: SharedPreferences? = null

    /**
     * One editor is reused by every setter, and each put is followed straight away by apply, so no
     * write waits for a later call to be saved.
     */
    private var editor: SharedPreferences.Editor? = null
    var pInstance: PreferenceUtils? = null

    /**
     * Re-fetches both preference files and replaces the editor on every call, then returns the
     * object itself so callers can chain, as in getInstance(context).token; getSharedPreferences
     * returns the same named file for any Context of the app.
     */
    fun getInstance(context: Context): PreferenceUtils {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefDefault = PreferenceManager.getDefaultSharedPreferences(context)
        editor = pref!!.edit()
        return this
    }

    /**
     * Reads "" when unset; the profile strings from here through did share this pattern, and
     * logout writes "" back so a cleared value matches a never-set one.
     */
    var token: String?
        get() = pref!!.getString(PREF_TOKEN, "")
        set(token) {
            editor!!.putString(PREF_TOKEN, token).apply()
        }


    var userID: String?
        get() = pref!!.getString(PREF_USER_ID, "")
        set(userID) {
            editor!!.putString(PREF_USER_ID, userID).apply()
        }

    var email: String?
        get() = pref!!.getString(PREF_EMAIL, "")
        set(mail) {
            editor!!.putString(PREF_EMAIL, mail).apply()
        }

    var mobile: String?
        get() = pref!!.getString(PREF_MOBILE, "")
        set(mobile) {
            editor!!.putString(PREF_MOBILE, mobile).apply()
        }

    var city: String?
        get() = pref!!.getString(PREF_CITY, "")
        set(city) {
            editor!!.putString(PREF_CITY, city).apply()
        }

    var status: String?
        get() = pref!!.getString(PREF_STATUS, "")
        set(status) {
            editor!!.putString(PREF_STATUS, status).apply()
        }

    var userName: String?
        get() = pref!!.getString(PREF_USER_NAME, "")
        set(userName) {
            editor!!.putString(PREF_USER_NAME, userName).apply()
        }

    var segmentNSE: String?
        get() = pref!!.getString(PREF_SEGMENT_NSE, "")
        set(segmentNSE) {
            editor!!.putString(PREF_SEGMENT_NSE, segmentNSE).apply()
        }

    var segmentFONSE: String?
        get() = pref!!.getString(PREF_SEGMENT_FONSE, "")
        set(segmentFONSE) {
            editor!!.putString(PREF_SEGMENT_FONSE, segmentFONSE).apply()
        }

    var segmentNSECD: String?
        get() = pref!!.getString(PREF_SEGMENT_NSECD, "")
        set(segmentNSECD) {
            editor!!.putString(PREF_SEGMENT_NSECD, segmentNSECD).apply()
        }

    var segmentMCX: String?
        get() = pref!!.getString(PREF_SEGMENT_MCX, "")
        set(segmentMCX) {
            editor!!.putString(PREF_SEGMENT_MCX, segmentMCX).apply()
        }

    var segmentNCDEX: String?
        get() = pref!!.getString(PREF_SEGMENT_NCDEX, "")
        set(segmentNCDEX) {
            editor!!.putString(PREF_SEGMENT_NCDEX, segmentNCDEX).apply()
        }

    var expiryDate: String?
        get() = pref!!.getString(PREF_EXPIRY_DATE, "")
        set(expiryDate) {
            editor!!.putString(PREF_EXPIRY_DATE, expiryDate).apply()
        }

    var sessionID: String?
        get() = pref!!.getString(PREF_SESSION_ID, "")
        set(sessionID) {
            editor!!.putString(PREF_SESSION_ID, sessionID).apply()
        }

    var resetKey: String?
        get() = pref!!.getString(PREF_RESET_KEY, "")
        set(resetID) {
            editor!!.putString(PREF_RESET_KEY, resetID).apply()
        }

    var lastLogin: String?
        get() = pref!!.getString(PREF_LAST_LOGIN, "")
        set(lastLogin) {
            editor!!.putString(PREF_LAST_LOGIN, lastLogin).apply()
        }

    var mobileVerified: String?
        get() = pref!!.getString(PREF_MOBILE_VERIFIED, "")
        set(mobileVerified) {
            editor!!.putString(PREF_MOBILE_VERIFIED, mobileVerified).apply()
        }

    var emailVerified: String?
        get() = pref!!.getString(PREF_EMAIL_VERIFIED, "")
        set(emailVerified) {
            editor!!.putString(PREF_EMAIL_VERIFIED, emailVerified).apply()
        }

    var dateRegistered: String?
        get() = pref!!.getString(PREF_DATE_REGISTERED, "")
        set(dateRegistered) {
            editor!!.putString(PREF_DATE_REGISTERED, dateRegistered).apply()
        }

    var emailVerificationCode: String?
        get() = pref!!.getString(PREF_EMAIL_VERIFICATION_CODE, "")
        set(emailVerificationCode) {
            editor!!.putString(PREF_EMAIL_VERIFICATION_CODE, emailVerificationCode).apply()
        }

    var subscription: String?
        get() = pref!!.getString(PREF_SUBSCRIPTION, "")
        set(subscription) {
            editor!!.putString(PREF_SUBSCRIPTION, subscription).apply()
        }

    var ref: String?
        get() = pref!!.getString(PREF_REF, "")
        set(ref) {
            editor!!.putString(PREF_REF, ref).apply()
        }

    var refCommPercent: String?
        get() = pref!!.getString(PREF_REFCOMMPERCENT, "")
        set(refCommPercent) {
            editor!!.putString(PREF_REFCOMMPERCENT, refCommPercent).apply()
        }

    var did: String?
        get() = pref!!.getString(PREF_DID, "")
        set(did) {
            editor!!.putString(PREF_DID, did).apply()
        }

    /**
     * The getter never yields null even though the type allows it, and the setter unwraps with !!,
     * so assigning null throws NullPointerException; the other Boolean? and Int? setters behave
     * the same way.
     */
    var isUserLogIn: Boolean?
        get() = pref!!.getBoolean(PREF_IS_USER_LOG_IN, false)
        set(value) {
            editor!!.putBoolean(PREF_IS_USER_LOG_IN, value!!).apply()
        }

    /**
     * The default "Default" is the same text as DEFAULT_TEXT, which logout writes back, so keep
     * the two in step or a reset will read differently from an unset key.
     */
    var marketWatchlistSavedSpinnerItemMWID: String?
        get() = pref!!.getString(PREF_MARKET_WATCH_LIST_SAVED_SPINNER_ITEM_ID, "Default")
        set(savedName) {
            editor!!.putString(PREF_MARKET_WATCH_LIST_SAVED_SPINNER_ITEM_ID, savedName).apply()
        }


    var marketWatchlistSavedSpinnerItemMWName: String?
        get() = pref!!.getString(PREF_MARKET_WATCH_LIST_SAVED_SPINNER_ITEM_NAME, "Default")
        set(savedName) {
            editor!!.putString(PREF_MARKET_WATCH_LIST_SAVED_SPINNER_ITEM_NAME, savedName).apply()
        }

    var currentDate: String?
        get() = pref!!.getString(PREF_CURRENT_DATE, "")
        set(date) {
            editor!!.putString(PREF_CURRENT_DATE, date).apply()
        }

    /**
     * Read-only, with setPlanExpiry as its writer; logout does not touch this key, so the flag
     * survives a logout.
     */
    val planExpired: Boolean
        get() = pref!!.getBoolean(PREF_IS_PLAN_EXPIRED, false)

    /**
     * A null value throws NullPointerException at the !!.
     */
    fun setPlanExpiry(value: Boolean?) {
        editor!!.putBoolean(PREF_IS_PLAN_EXPIRED, value!!).apply()
    }

    /**
     * Falls back to the literal number when unset, and logout does not reset this key.
     */
    val adminWhatsApp: String?
        get() = pref!!.getString(PREF_ADMIN_WHATSAPP, "5550100000")

    /**
     * Unlike most setters, this one checks editor instead of using !!, so a null number, or a call
     * made before getInstance, is silently ignored rather than throwing.
     */
    fun setAdminWhatsApp(number: String?) {
        if (editor != null && number != null) {
            editor?.putString(PREF_ADMIN_WHATSAPP, number)?.apply()
        }
    }

    /**
     * Defaults to "organic"; because this is a val, logout restores it by writing the key through
     * the editor directly.
     */
    val myReferralCode: String?
        get() = pref!!.getString(PREF_MY_REFERRAL_CODE, "organic")

    fun setMyReferralCode(number: String?) {
        if (editor != null && number != null) {
            editor?.putString(PREF_MY_REFERRAL_CODE, number)?.apply()
        }
    }

    /**
     * The JvmName annotations make Java see getIsLiveSignalDataFetched and
     * setIsLiveSignalDataFetched instead of the isLiveSignalDataFetched and
     * setLiveSignalDataFetched names Kotlin would otherwise generate.
     */
    @get:JvmName("getIsLiveSignalDataFetched")
    @set:JvmName("setIsLiveSignalDataFetched")
    var isLiveSignalDataFetched: Boolean?
        get() = pref!!.getBoolean(PREF_IS_LIVE_SIGNAL_DATA_FETCHED, false)
        set(value) {
            editor!!.putBoolean(PREF_IS_LIVE_SIGNAL_DATA_FETCHED, value!!).apply()
        }

    /**
     * Defaults to 1, and logout writes 1 back, so after a reset the view type matches a fresh
     * install.
     */
    var marketWatchlistItemViewTypeListGrid: Int?
        get() = pref!!.getInt(PREF_MARKET_WATCH_LIST_ITEM_VIEW_TYPE_LIST_GRID, 1)
        set(viewType) {
            editor!!.putInt(PREF_MARKET_WATCH_LIST_ITEM_VIEW_TYPE_LIST_GRID, viewType!!).apply()
        }

    /**
     * An absent key reads true, meaning first launch; logout writes true again, so both screens
     * act as freshly launched after the next login.
     */
    @get:JvmName("getIsMarketWatchFirstLaunch")
    @set:JvmName("setIsMarketWatchFirstLaunch")
    var isMarketWatchFirstLaunch: Boolean?
        get() = pref!!.getBoolean(PREF_IS_MARKET_WATCH_FIRST_LAUNCH, true)
        set(value) {
            editor!!.putBoolean(PREF_IS_MARKET_WATCH_FIRST_LAUNCH, value!!).apply()
        }

    @get:JvmName("getIsMarketScannerFirstLaunch")
    @set:JvmName("setIsMarketScannerFirstLaunch")
    var isMarketScannerFirstLaunch: Boolean?
        get() = pref!!.getBoolean(PREF_IS_MARKET_SCANNER_FIRST_LAUNCH, true)
        set(value) {
            editor!!.putBoolean(PREF_IS_MARKET_SCANNER_FIRST_LAUNCH, value!!).apply()
        }

    /**
     * Unlike the other string setters, this one unwraps with savedDate!!, so assigning null throws
     * instead of storing it.
     */
    var marketWatchSavedDate: String?
        get() = pref!!.getString(PREF_MARKET_WATCH_SAVED_DATE, "")
        set(savedDate) {
            editor!!.putString(PREF_MARKET_WATCH_SAVED_DATE, savedDate!!).apply()
        }

    /**
     * The default "All Script" is also the literal logout writes, so a reset selection reads the
     * same as an unset one.
     */
    var pivotTechnicalLevelsSpinnerItemName: String?
        get() = pref!!.getString(PREF_PIVOT_TECHNICAL_LEVELS_SPINNER_ITEM_NAME, "All Script")
        set(savedName) {
            editor!!.putString(PREF_PIVOT_TECHNICAL_LEVELS_SPINNER_ITEM_NAME, savedName).apply()
        }

    /**
     * Reads prefDefault, not pref, and defaults to true, which is also the value logout writes.
     */
    @get:JvmName("getIsAdminRecentAlertEnable")
    val isAdminRecentAlertEnable: Boolean?
        get() = prefDefault!!.getBoolean(PREF_IS_ADMIN_RECENT_ALERT_ENABLE, true)

    @get:JvmName("getIsNewDeviceLogIn")
    @set:JvmName("setIsNewDeviceLogIn")
    var isNewDeviceLogIn: Boolean?
        get() = pref!!.getBoolean(PREF_IS_NEW_DEVICE_LOG_IN, false)
        set(value) {
            editor!!.putBoolean(PREF_IS_NEW_DEVICE_LOG_IN, value!!).apply()
        }

    @get:JvmName("getIsNewNotificationUnread")
    @set:JvmName("setIsNewNotificationUnread")
    var isNewNotificationUnread: Boolean?
        get() = pref!!.getBoolean(PREF_IS_NEW_NOTIFICATION_UNREAD, false)
        set(value) {
            editor!!.putBoolean(PREF_IS_NEW_NOTIFICATION_UNREAD, value!!).apply()
        }

    /**
     * Backed by the key PREF_IS_RECENT_ALERT_ACTIVE_SAVED; reads false when unset, and logout
     * writes false.
     */
    @get:JvmName("getIsRecentActiveAlertFirstTimeLaunch")
    val isRecentActiveAlertFirstTimeLaunch: Boolean
        get() = pref!!.getBoolean(PREF_IS_RECENT_ALERT_ACTIVE_SAVED, false)

    fun setIsRecentActiveAlertFirstTimeLaunch(value: Boolean?) {
        editor!!.putBoolean(PREF_IS_RECENT_ALERT_ACTIVE_SAVED, value!!).apply()
    }

    /**
     * Not reset by logout, so whatever value was last written persists across sessions.
     */
    @get:JvmName("getIsAdminMessageActivityIsOpen")
    val isAdminMessageActivityIsOpen: Boolean
        get() = pref!!.getBoolean(PREF_IS_ADMIN_MESSAGE_ACTIVITY_IS_OPEN, false)

    fun setIsAdminMessageActivityIsOpen(value: Boolean?) {
        editor!!.putBoolean(PREF_IS_ADMIN_MESSAGE_ACTIVITY_IS_OPEN, value!!).apply()
    }

    /**
     * The stored index defaults to 0 and is not reset by logout; the setter throws on null because
     * of the !!.
     */
    val marketScannerIndicatorsSpinnerSavedItem: Int
        get() = pref!!.getInt(PREF_MARKET_SCANNER_INDICATORS_SPINNER_SAVED_ITEM, 0)

    fun setMarketScannerIndicatorsSpinnerSavedItem(value: Int?) {
        editor!!.putInt(PREF_MARKET_SCANNER_INDICATORS_SPINNER_SAVED_ITEM, value!!).apply()
    }

    val marketScannerIndicatorsSpinnerTimeFrameSavedItem: Int
        get() = pref!!.getInt(PREF_MARKET_SCANNER_INDICATORS_SPINNER_TIME_FRAME_SAVED_ITEM, 0)

    fun setMarketScannerIndicatorsSpinnerTimeFrameSavedItem(value: Int?) {
        editor!!.putInt(PREF_MARKET_SCANNER_INDICATORS_SPINNER_TIME_FRAME_SAVED_ITEM, value!!).apply()
    }

    /**
     * getString returns the non-null "" default when the key is absent, and the setter accepts
     * only a non-null String, so the !! is met for values written here; logout leaves this key
     * alone.
     */
    var marketScannerSavedIndicatorsName: String
        get() = pref!!.getString(PREF_MARKET_SCANNER_SAVED_INDICATORS_NAME, "")!!
        set(value) {
            editor!!.putString(PREF_MARKET_SCANNER_SAVED_INDICATORS_NAME, value).apply()
        }

    /**
     * Defaults to "1" when unset and keeps its value across logout.
     */
    var marketScannerSavedIndicatorsID: String
        get() = pref!!.getString(PREF_MARKET_SCANNER_SAVED_INDICATORS_ID, "1")!!
        set(value) {
            editor!!.putString(PREF_MARKET_SCANNER_SAVED_INDICATORS_ID, value).apply()
        }

    /**
     * Not reset by logout; setIsAppOpen throws on null at the !!.
     */
    @get:JvmName("getIsAppOpen")
    val isAppOpen: Boolean
        get() = pref!!.getBoolean(PREF_IS_APP_OPEN, false)

    fun setIsAppOpen(value: Boolean?) {
        editor!!.putBoolean(PREF_IS_APP_OPEN, value!!).apply()
    }

    /**
     * An unset key reads "1234", but logout writes "", so after a logout this reads "" rather than
     * the default.
     */
    var deviceToken: String
        get() = pref!!.getString(PREF_DEVICE_TOKEN, "1234")!!
        set(value) {
            editor!!.putString(PREF_DEVICE_TOKEN, value).apply()
        }

    /**
     * Typed Boolean? but always returns a value from getBoolean, false when the key is absent.
     */
    val isSEBIMessageShown: Boolean?
        get() = pref!!.getBoolean(PREF_IS_SEBI_MESSAGE_SHOWN, false)

    fun setIsSEBIMessageShown(value: Boolean) {
        editor!!.putBoolean(PREF_IS_SEBI_MESSAGE_SHOWN, value).apply()
    }

    /**
     * Each assignment below is its own apply, and the !! accessors need getInstance to have run
     * first. Keys never assigned here keep their values: plan expiry, the admin WhatsApp number,
     * the app-open and admin-activity flags, and the market-scanner selections and names.
     */
    fun logoutAndClearAllPreferences() {
        token = ""
        userID = ""
        email = ""
        mobile = ""
        userName = ""
        city = ""
        status = ""
        segmentNSE = ""
        segmentFONSE = ""
        segmentNSECD = ""
        segmentMCX = ""
        segmentNCDEX = ""
        expiryDate = ""
        sessionID = ""
        resetKey = ""
        lastLogin = ""
        mobileVerified = ""
        emailVerified = ""
        emailVerificationCode = ""
        dateRegistered = ""
        subscription = ""
        ref = ""
        refCommPercent = ""
        did = ""

        // myReferralCode has no setter property, so the "organic" default is written straight
        // through the editor.
        editor!!.putString(PREF_MY_REFERRAL_CODE, "organic").apply()
        isLiveSignalDataFetched = false

        isMarketWatchFirstLaunch = true
        isMarketScannerFirstLaunch = true
        marketWatchSavedDate = ""
        // 1 matches the getter's default for the list/grid view type.
        marketWatchlistItemViewTypeListGrid = 1
        marketWatchlistSavedSpinnerItemMWID = DEFAULT_TEXT
        marketWatchlistSavedSpinnerItemMWName = DEFAULT_TEXT
        pivotTechnicalLevelsSpinnerItemName = "All Script"

        currentDate = ""
        // This flag is written only after the profile strings above have been cleared.
        isUserLogIn = false

        // The admin-alert switch lives in the default preferences, where the setting screen and
        // isAdminRecentAlertEnable keep it.
        prefDefault!!.edit().putBoolean(PREF_IS_ADMIN_RECENT_ALERT_ENABLE, true).apply()

        // Both flags go back to their getter default of false.
        isNewDeviceLogIn = false
        isNewNotificationUnread = false
        setIsRecentActiveAlertFirstTimeLaunch(false)
        // This stores "" instead of leaving the key absent, so later reads return "" and not the
        // getter's default.
        deviceToken = ""

        // A false flag here matches the getter's default for an absent key.
        setIsSEBIMessageShown(false)
    }
}
