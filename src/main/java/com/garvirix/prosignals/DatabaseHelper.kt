/*
 * Caches the app's signal, alert, watchlist, pivot-level and scanner data in one local SQLite
 * database opened through SQLiteOpenHelper. There are six chart tables with the same
 * SYMBOL/LINK/COUNT shape, plus single tables for market watchlists, triggered alerts,
 * pivot/technical level scripts, recent alerts and market scanners. Each public method gets the
 * database from the helper, runs one query or a short series of writes, and closes the handle
 * itself, so callers need no open/close ordering. Read methods walk a cursor into model objects.
 * Write methods copy model fields or arguments into ContentValues. Several methods take a chart
 * table name directly, while insertCategoryLiveSignals and deleteCategoryLiveSignals take a
 * numeric code that they map to a table name.
 */
package com.garvirix.prosignals

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.garvirix.prosignals.model.MarketScannerListModel
import com.garvirix.prosignals.model.PivotTechFilterModel
import com.garvirix.prosignals.model.PivotTechSavedLevel
import com.garvirix.prosignals.model.RecentAlertsModel
import com.garvirix.prosignals.model.SavedSymbolTag
import com.garvirix.prosignals.model.TriggeredAlertModel
import com.garvirix.prosignals.model.WatchlistDetailsModel
import com.garvirix.prosignals.retrofit.model.LiveSignalsChildren

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.json.JSONException

/**
 * Opens ProSignals.db at version 1. The nullable context goes straight to SQLiteOpenHelper, which
 * creates the file on the first readableDatabase or writableDatabase access and then runs
 * onCreate.
 */
class DatabaseHelper(private val context: Context?) : SQLiteOpenHelper(context, DB_NAME, null, DATABASE_VERSION) {


    companion object {
        private val DB_NAME = "ProSignals.db"
        /**
         * onCreate runs only when the database file does not exist yet. On an existing install,
         * any schema change needs a higher version here and matching steps in onUpgrade.
         */
        private val DATABASE_VERSION = 1

        /**
         * The six chart tables share one shape, so getLiveSignalsTable, getTopSymbols,
         * getSignalCount and updateCountInSignal accept any of their names as a parameter. COUNT
         * defaults to 0 because insertCategoryLiveSignals never writes it.
         */
        private val CREATE_TABLE_NSE_CASH_CHART = "CREATE TABLE IF NOT EXISTS NSE_Cash_Chart(ID INTEGER PRIMARY KEY AUTOINCREMENT,SYMBOL TEXT,LINK TEXT,COUNT INTEGER DEFAULT 0)"
        private val CREATE_TABLE_NSE_FUTURE_CHART = "CREATE TABLE IF NOT EXISTS NSE_Future_Chart(ID INTEGER PRIMARY KEY AUTOINCREMENT,SYMBOL TEXT,LINK TEXT,COUNT INTEGER DEFAULT 0)"
        private val CREATE_TABLE_MCX_CHART = "CREATE TABLE IF NOT EXISTS MCX_Chart(ID INTEGER PRIMARY KEY AUTOINCREMENT,SYMBOL TEXT,LINK TEXT,COUNT INTEGER DEFAULT 0)"

        private val CREATE_TABLE_NSE_CASH_EOD_CHART = "CREATE TABLE IF NOT EXISTS NSE_Cash_Eod_Chart(ID INTEGER PRIMARY KEY AUTOINCREMENT,SYMBOL TEXT,LINK TEXT,COUNT INTEGER DEFAULT 0)"
        private val CREATE_TABLE_NSE_FUTURE_EOD_CHART = "CREATE TABLE IF NOT EXISTS NSE_Future_Eod_Chart(ID INTEGER PRIMARY KEY AUTOINCREMENT,SYMBOL TEXT,LINK TEXT,COUNT INTEGER DEFAULT 0)"
        private val CREATE_TABLE_MCX_EOD_CHART = "CREATE TABLE IF NOT EXISTS MCX_Eod_Chart(ID INTEGER PRIMARY KEY AUTOINCREMENT,SYMBOL TEXT,LINK TEXT,COUNT INTEGER DEFAULT 0)"
        /**
         * None of the insert methods here set SCRIPT_POSITION, so rows they add read back position
         * 0 from the column default.
         */
        private val CREATE_TABLE_PIVOT_TECHNICAL_LEVEL_SCRIPT = "CREATE TABLE IF NOT EXISTS table_pivot_technical_level_script(ID INTEGER PRIMARY KEY AUTOINCREMENT,SEGMENT TEXT,SYMBOL_NAME TEXT,EXPIRY_DATE TEXT,SCRIPT_POSITION INTEGER DEFAULT 0)"
        private val CREATE_TABLE_MARKET_WATCHLIST = "CREATE TABLE IF NOT EXISTS table_market_watchlist(ID INTEGER PRIMARY KEY AUTOINCREMENT,MARKET_WATCHLIST_NAME TEXT,MARKET_WATCHLIST_ID TEXT)"
        /**
         * Every alert value is stored as TEXT except AdminAlerts. The AUTOINCREMENT ID gives the
         * newest-first order that getTriggeredAlerts and deleteOldTriggeredAlerts rely on.
         */
        private val CREATE_TABLE_TRIGGERED_ALERTS = "CREATE TABLE IF NOT EXISTS table_triggered_alerts(ID INTEGER PRIMARY KEY AUTOINCREMENT,Message TEXT,Title TEXT,Segment TEXT,Symbol TEXT,BuyAbove TEXT,SellBelow TEXT,StopLoss TEXT,Target1 TEXT,Target2 TEXT,Target3 TEXT,TimeFrame TEXT,Time TEXT,AlertDate TEXT,AdminAlerts INTEGER)"
        /**
         * Alert_ID holds a value supplied by the caller and is separate from the row ID.
         * deleteRecentAlerts keys on the row ID, not on Alert_ID.
         */
        private val CREATE_TABLE_RECENT_ALERTS = "CREATE TABLE IF NOT EXISTS recent_alerts(ID INTEGER PRIMARY KEY AUTOINCREMENT,Alert_ID TEXT,Segment TEXT,Symbol TEXT,Name TEXT,IS_Name TEXT,Time TEXT)"
        /**
         * ScannerOrder is stored as text. getMarketScannerList sorts by row ID, so this value does
         * not affect the order it returns.
         */
        private val CREATE_TABLE_MARKET_SCANNER = "CREATE TABLE IF NOT EXISTS table_market_scanner(ID INTEGER PRIMARY KEY AUTOINCREMENT,Name TEXT,Image TEXT,ScannerOrder TEXT,ScannerID TEXT)"

        /**
         * These names must match the CREATE statements exactly. If a column is missing,
         * getColumnIndex returns -1, and the cursor getters then fail for that column.
         */
        private val COLUMN_ID = "ID"

        private val COLUMN_SYMBOL = "SYMBOL"
        private val COLUMN_LINK = "LINK"

        private val COLUMN_COUNT = "COUNT"

        private val MARKET_WATCHLIST_NAME = "MARKET_WATCHLIST_NAME"
        private val MARKET_WATCHLIST_ID = "MARKET_WATCHLIST_ID"

        /**
         * Several constants resolve to the same column name, ID, in different tables. They exist
         * so each table's code reads with its own prefix.
         */
        private val RECENT_ALERTS_ID = "ID"
        private val RECENT_ALERTS_ALERT_ID = "Alert_ID"
        private val RECENT_ALERTS_SEGMENT = "Segment"
        private val RECENT_ALERTS_SYMBOL = "Symbol"
        private val RECENT_ALERTS_NAME = "Name"
        private val RECENT_ALERTS_IS_NAME = "IS_Name"
        private val RECENT_ALERTS_TIME = "Time"

        private val TRIGGERED_ALERTS_ID = "ID"
        private val TRIGGERED_ALERTS_DATE = "AlertDate"
        private val TRIGGERED_ALERTS_MESSAGE = "Message"
        private val TRIGGERED_ALERTS_TITLE = "Title"
        private val TRIGGERED_ALERTS_SEGMENT = "Segment"
        private val TRIGGERED_ALERTS_SYMBOL = "Symbol"
        private val TRIGGERED_ALERTS_BUY_ABOVE = "BuyAbove"
        private val TRIGGERED_ALERTS_SELL_BELOW = "SellBelow"
        private val TRIGGERED_ALERTS_TIME_FRAME = "TimeFrame"
        private val TRIGGERED_ALERTS_STOP_LOSS = "StopLoss"
        private val TRIGGERED_ALERTS_TARGET_1 = "Target1"
        private val TRIGGERED_ALERTS_TARGET_2 = "Target2"
        private val TRIGGERED_ALERTS_TARGET_3 = "Target3"
        private val TRIGGERED_ALERTS_TIME = "Time"
        private val TRIGGERED_ALERTS_IS_ADMIN_ALERT = "AdminAlerts"

        private val PIVOT_TECHNICAL_SCRIPT_ID = "ID"
        private val PIVOT_TECHNICAL_SEGMENT = "SEGMENT"
        private val PIVOT_TECHNICAL_SYMBOL_NAME = "SYMBOL_NAME"
        private val PIVOT_TECHNICAL_EXPIRY_DATE = "EXPIRY_DATE"
        private val PIVOT_TECHNICAL_SCRIPT_POSITION = "SCRIPT_POSITION"

        private val MARKET_SCANNER_ID = "ID"
        private val MARKET_SCANNER_NAME = "Name"
        private val MARKET_SCANNER_IMAGE_URL = "Image"
        private val MARKET_SCANNER_ORDER = "ScannerOrder"
        private val MARKET_SCANNER_SCANNER_ID = "ScannerID"
    }

    /**
     * Runs once for a new database file, inside the helper's own creation transaction. All eleven
     * tables are created first, then two Cash pivot scripts are seeded.
     */
    override fun onCreate(db: SQLiteDatabase) {

        db.execSQL(CREATE_TABLE_NSE_CASH_CHART)
        db.execSQL(CREATE_TABLE_NSE_FUTURE_CHART)
        db.execSQL(CREATE_TABLE_MCX_CHART)
        db.execSQL(CREATE_TABLE_NSE_CASH_EOD_CHART)
        db.execSQL(CREATE_TABLE_NSE_FUTURE_EOD_CHART)
        db.execSQL(CREATE_TABLE_MCX_EOD_CHART)
        db.execSQL(CREATE_TABLE_MARKET_WATCHLIST)
        db.execSQL(CREATE_TABLE_TRIGGERED_ALERTS)
        db.execSQL(CREATE_TABLE_PIVOT_TECHNICAL_LEVEL_SCRIPT)
        db.execSQL(CREATE_TABLE_RECENT_ALERTS)
        db.execSQL(CREATE_TABLE_MARKET_SCANNER)
        // The seed goes through the private variant with the db that onCreate receives, because
        // calling writableDatabase from inside onCreate would re-enter the helper while it is
        // still opening. The empty expiry is never parsed, because
        // deleteExpiredPivotTechLevelScript skips Cash rows.
        insertDefaultPivotAndTechnicalLevelScript(db, "Cash", "ACC", "")
        insertDefaultPivotAndTechnicalLevelScript(db, "Cash", "ADANIPORTS", "")

    }

    /**
     * Left empty, so a version bump alone leaves existing tables and data unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    /**
     * Every public method closes the database, so the next call reopens it and this hook runs
     * again, turning write-ahead logging off on each open.
     */
    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        db.disableWriteAheadLogging()
    }

    /**
     * tableName is used as-is as the table to read and is expected to be one of the six chart
     * tables. With no ORDER BY, rows come back in whatever order SQLite returns them.
     */
    fun getLiveSignalsTable(tableName: String?): ArrayList<LiveSignalsChildren> {
        val list = ArrayList<LiveSignalsChildren>()
        val db = this.writableDatabase
        val cursor = db.query(
                tableName,
                arrayOf(COLUMN_SYMBOL, COLUMN_LINK),
                null,
                null,
                null,
                null,
                null
        )

        // An empty table skips the loop, so callers always get a list back, possibly an empty one,
        // never null.
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val liveSignalsChildren = LiveSignalsChildren()
                    liveSignalsChildren.name = cursor.getString(cursor.getColumnIndex(COLUMN_SYMBOL))
                    liveSignalsChildren.imagelink = cursor.getString(cursor.getColumnIndex(COLUMN_LINK))
                    list.add(liveSignalsChildren)
                } while (cursor.moveToNext())
                // Only reduces the list's spare capacity; it does not change the contents.
                list.trimToSize()
            }
        }

        // The cursor is closed before the database handle that produced it.
        cursor?.close()
        db.close()
        return list
    }

    /**
     * Only appends; rows already in the table stay. Loading the same list again without
     * deleteMarketWatchlist first stores every entry twice. A null list throws at the !! below.
     */
    fun insertMarketWatchlist(list: ArrayList<WatchlistDetailsModel>?) {
        val db = this.writableDatabase
        // One ContentValues object is reused. Both keys are overwritten on every pass before
        // insert, so no value carries over from the previous row.
        val values = ContentValues()
        // There is no surrounding transaction, so each insert commits on its own. A failure
        // partway leaves the earlier rows stored.
        for (i in list!!.indices) {
            values.put(MARKET_WATCHLIST_NAME, list[i].mwName)
            values.put(MARKET_WATCHLIST_ID, list[i].mwID)
            db.insert("table_market_watchlist", null, values)
        }
        db.close()
    }

    /**
     * Returns every stored watchlist with its name and ID as strings, in the table's natural
     * order.
     */
    fun getMarketWatchlist(): ArrayList<WatchlistDetailsModel> {
        val list = ArrayList<WatchlistDetailsModel>()
        val db = this.writableDatabase
        val cursor = db.query(
                "table_market_watchlist",
                arrayOf(MARKET_WATCHLIST_NAME, MARKET_WATCHLIST_ID),
                null,
                null,
                null,
                null,
                null
        )

        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val watchlistDetailsModel = WatchlistDetailsModel()
                    watchlistDetailsModel.mwName = cursor.getString(cursor.getColumnIndex(MARKET_WATCHLIST_NAME))
                    watchlistDetailsModel.mwID = cursor.getString(cursor.getColumnIndex(MARKET_WATCHLIST_ID))
                    list.add(watchlistDetailsModel)
                } while (cursor.moveToNext())
                list.trimToSize()
            }
        }

        cursor?.close()
        db.close()
        return list
    }

    /**
     * Removes every watchlist row but keeps the table. It is the counterpart to
     * insertMarketWatchlist when the whole set is replaced.
     */
    fun deleteMarketWatchlist() {
        val db = this.writableDatabase
        db.delete("table_market_watchlist", null, null)
        db.close()
    }

    /**
     * Maps the category code to a chart table and appends one row per child, storing only the name
     * and image link. For example, catID "3" writes to NSE_Future_Chart and "4" to
     * NSE_Future_Eod_Chart. Even codes are the Eod tables, and the codes do not follow the table
     * order in onCreate.
     */
    fun insertCategoryLiveSignals(catID: String?, arrayList: Array<LiveSignalsChildren>?) {
        val db: SQLiteDatabase = this.writableDatabase
        val values = ContentValues()

        var tableName = ""

        tableName = if (catID == "1") {
            "NSE_Cash_Chart"
        } else if (catID == "2") {
            "NSE_Cash_Eod_Chart"
        } else if (catID == "3") {
            "NSE_Future_Chart"
        } else if (catID == "4") {
            "NSE_Future_Eod_Chart"
        } else if (catID == "5") {
            "MCX_Chart"
        } else if (catID == "6") {
            "MCX_Eod_Chart"
        } else {
            ""
        }

        // A null array throws at the !!. Each insert is independent, so symbols already in the
        // table are added again rather than merged.
        for (i in arrayList!!.indices) {
            values.put(COLUMN_SYMBOL, arrayList[i].name)
            values.put(COLUMN_LINK, arrayList[i].imagelink)
            db.insert(tableName, null, values)
        }
        db.close()
    }

    /**
     * Uses the same code mapping as insertCategoryLiveSignals, with "0" added to clear all six
     * chart tables at once. Any other value deletes nothing, but still opens and closes the
     * database.
     */
    fun deleteCategoryLiveSignals(catID: String?) {
        val db = this.writableDatabase

        if (catID == "0") {
            db.delete("NSE_Cash_Chart", null, null)
            db.delete("NSE_Cash_Eod_Chart", null, null)
            db.delete("NSE_Future_Chart", null, null)
            db.delete("NSE_Future_Eod_Chart", null, null)
            db.delete("MCX_Chart", null, null)
            db.delete("MCX_Eod_Chart", null, null)
        } else if (catID == "1") {
            db.delete("NSE_Cash_Chart", null, null)
        } else if (catID == "2") {
            db.delete("NSE_Cash_Eod_Chart", null, null)
        } else if (catID == "3") {
            db.delete("NSE_Future_Chart", null, null)
        } else if (catID == "4") {
            db.delete("NSE_Future_Eod_Chart", null, null)
        } else if (catID == "5") {
            db.delete("MCX_Chart", null, null)
        } else if (catID == "6") {
            db.delete("MCX_Eod_Chart", null, null)
        }

        db.close()
    }

    /**
     * Unlike the insert and delete methods, catID here is the chart table name itself, not a code
     * such as "1". Returns every row, sorted by COUNT highest first. Rows with equal counts have
     * no defined order among themselves.
     */
    fun getTopSymbols(catID: String?): ArrayList<SavedSymbolTag> {
        val list = ArrayList<SavedSymbolTag>()
        val db: SQLiteDatabase = this.writableDatabase

        val cursor = db.query(
                catID,
                arrayOf(COLUMN_SYMBOL, COLUMN_COUNT),
                null,
                null,
                null,
                null,
                "$COLUMN_COUNT DESC"
        )

        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val symbolTag = SavedSymbolTag()
                    symbolTag.symbolName = cursor.getString(cursor.getColumnIndex(COLUMN_SYMBOL))
                    symbolTag.count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT))
                    list.add(symbolTag)
                } while (cursor.moveToNext())
                list.trimToSize()
            }
        }

        cursor?.close()
        db.close()
        return list
    }

    /**
     * Returns the COUNT of the first row whose SYMBOL equals symbol, or 0 when no row matches. The
     * symbol is bound as a selection argument, so quotes in it need no escaping.
     */
    fun getSignalCount(catID: String?, symbol: String): Int {
        var count = 0
        val db: SQLiteDatabase = this.readableDatabase

        val cursor = db.query(
                catID,
                arrayOf(COLUMN_COUNT),
                "$COLUMN_SYMBOL=?",
                arrayOf(symbol),
                null,
                null,
                null,
                null
        )

        // If the same symbol was inserted more than once, only the count from the first matching
        // row is read.
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT))
            }
        }
        db.close()
        return count
    }

    /**
     * Sets COUNT on every row whose SYMBOL matches, so duplicate rows for one symbol all receive
     * the same value. If no row matches, nothing is written and no row is created. To increment,
     * read with getSignalCount and pass the next value: a stored 3 becomes 4 when 4 is passed.
     */
    fun updateCountInSignal(catID: String?, symbol: String, count: Int) {
        val db: SQLiteDatabase = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_COUNT, count)
        db.update(catID, values, "$COLUMN_SYMBOL = ?", arrayOf(symbol))
        db.close()
    }

    /**
     * Stores one alert from its separate fields. Null arguments become SQL NULLs, and isAdminAlert
     * is kept as the integer it is given.
     */
    fun addTriggeredAlerts(title: String?, message: String?, segment: String?, symbol: String?, buyAbove: String?, sellBelow: String?, stopLoss: String?, target1: String?, target2: String?, target3: String?, timeFrame: String?, time: String?, isAdminAlert: Int?, date: String?): Boolean {
        var result = false
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(TRIGGERED_ALERTS_TITLE, title)
        values.put(TRIGGERED_ALERTS_MESSAGE, message)
        values.put(TRIGGERED_ALERTS_SEGMENT, segment)
        values.put(TRIGGERED_ALERTS_SYMBOL, symbol)
        values.put(TRIGGERED_ALERTS_BUY_ABOVE, buyAbove)
        values.put(TRIGGERED_ALERTS_SELL_BELOW, sellBelow)
        values.put(TRIGGERED_ALERTS_STOP_LOSS, stopLoss)
        values.put(TRIGGERED_ALERTS_TARGET_1, target1)
        values.put(TRIGGERED_ALERTS_TARGET_2, target2)
        values.put(TRIGGERED_ALERTS_TARGET_3, target3)
        values.put(TRIGGERED_ALERTS_TIME_FRAME, timeFrame)
        values.put(TRIGGERED_ALERTS_TIME, time)
        values.put(TRIGGERED_ALERTS_IS_ADMIN_ALERT, isAdminAlert)
        values.put(TRIGGERED_ALERTS_DATE, date)
        val rowID = db.insert("table_triggered_alerts", null, values)
        // insert returns -1 when the row could not be written, so the result is false in that case
        // and true for any real row ID.
        result = rowID.toInt() > 0
        db.close()
        return result
    }

    /**
     * Reads only the IDs, newest first, to find the highest ID. Nothing is deleted unless the
     * table holds more than 500 rows.
     */
    fun deleteOldTriggeredAlerts() {
        val db = this.writableDatabase
        val cursor = db.query(
                "table_triggered_alerts",
                arrayOf(TRIGGERED_ALERTS_ID, TRIGGERED_ALERTS_MESSAGE, TRIGGERED_ALERTS_TIME),
                null,
                null,
                null,
                null,
                "$TRIGGERED_ALERTS_ID DESC"
        )
        // Keep only the newest 500 alerts
        if ((cursor != null) && (cursor.count > 500)) {
            // The first row after DESC ordering carries the highest ID N, and every row with ID at
            // most N - 500 is deleted. With IDs 1 to 620 stored, N is 620, so rows 1 to 120 go and
            // rows 121 to 620 remain, which is 500 rows. The limit is counted in ID values, so
            // gaps left by earlier deletes leave fewer rows than that.
            cursor.moveToFirst()
            db.delete("table_triggered_alerts", "$TRIGGERED_ALERTS_ID <= " + (Integer.valueOf(cursor.getInt(cursor.getColumnIndex(TRIGGERED_ALERTS_ID))) - 500), null)
        }
        db.close()
    }

    /**
     * Returns every stored alert with all fields, newest insert first, because of the ID DESC
     * ordering.
     */
    fun getTriggeredAlerts(): ArrayList<TriggeredAlertModel> {
        val arrayList = ArrayList<TriggeredAlertModel>()
        val db = this.writableDatabase
        val cursor = db.query(
                "table_triggered_alerts",
                arrayOf(TRIGGERED_ALERTS_ID, TRIGGERED_ALERTS_MESSAGE, TRIGGERED_ALERTS_TITLE, TRIGGERED_ALERTS_SEGMENT, TRIGGERED_ALERTS_SYMBOL,
                        TRIGGERED_ALERTS_BUY_ABOVE, TRIGGERED_ALERTS_SELL_BELOW, TRIGGERED_ALERTS_STOP_LOSS, TRIGGERED_ALERTS_TARGET_1, TRIGGERED_ALERTS_TARGET_2, TRIGGERED_ALERTS_TARGET_3,
                        TRIGGERED_ALERTS_TIME_FRAME, TRIGGERED_ALERTS_TIME, TRIGGERED_ALERTS_IS_ADMIN_ALERT, TRIGGERED_ALERTS_DATE),
                null, null, null, null,
                "$TRIGGERED_ALERTS_ID DESC")
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val triggeredAlertModel = TriggeredAlertModel()
                    triggeredAlertModel.id = cursor.getInt(cursor.getColumnIndex(TRIGGERED_ALERTS_ID))
                    triggeredAlertModel.message = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_MESSAGE))
                    triggeredAlertModel.title = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_TITLE))
                    triggeredAlertModel.segment = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_SEGMENT))
                    triggeredAlertModel.symbol = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_SYMBOL))
                    triggeredAlertModel.buyAbove = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_BUY_ABOVE))
                    triggeredAlertModel.sellBelow = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_SELL_BELOW))
                    triggeredAlertModel.stopLoss = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_STOP_LOSS))
                    triggeredAlertModel.target1 = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_TARGET_1))
                    triggeredAlertModel.target2 = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_TARGET_2))
                    triggeredAlertModel.target3 = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_TARGET_3))
                    triggeredAlertModel.timeFrame = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_TIME_FRAME))
                    triggeredAlertModel.adminAlert = cursor.getInt(cursor.getColumnIndex(TRIGGERED_ALERTS_IS_ADMIN_ALERT)) == 0
                    triggeredAlertModel.time = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_TIME))
                    triggeredAlertModel.date = cursor.getString(cursor.getColumnIndex(TRIGGERED_ALERTS_DATE))
                    arrayList.add(triggeredAlertModel)
                } while (cursor.moveToNext())
                arrayList.trimToSize()
            }
        }
        cursor?.close()
        db.close()
        return arrayList
    }

    /**
     * Appends one saved script with no duplicate check. getJsonObjectPivotTechnicalLevel removes
     * repeated symbol/segment pairs when it reads them. For non-Cash segments,
     * deleteExpiredPivotTechLevelScript later parses expDate with Date(String), so it must use a
     * form that parser accepts, such as the dd MMM yyyy text from getCurrentDate.
     */
    fun insertPivotAndTechnicalLevelScript(segment: String, scriptName: String, expDate: String) {
        val db: SQLiteDatabase = this.writableDatabase
        val values = ContentValues()
        values.put(PIVOT_TECHNICAL_SEGMENT, segment)
        values.put(PIVOT_TECHNICAL_SYMBOL_NAME, scriptName)
        values.put(PIVOT_TECHNICAL_EXPIRY_DATE, expDate)
        db.insert("table_pivot_technical_level_script", null, values)
        db.close()
    }

    /**
     * Writes to the database passed in and never closes it. That handle belongs to the helper
     * while onCreate is still running.
     */
    private fun insertDefaultPivotAndTechnicalLevelScript(db: SQLiteDatabase, segment: String, scriptName: String, expDate: String) {
        val values = ContentValues()
        values.put(PIVOT_TECHNICAL_SEGMENT, segment)
        values.put(PIVOT_TECHNICAL_SYMBOL_NAME, scriptName)
        values.put(PIVOT_TECHNICAL_EXPIRY_DATE, expDate)
        db.insert("table_pivot_technical_level_script", null, values)
    }

    /**
     * Reads the whole table newest first. The literal "All Script" returns every row; any other
     * value keeps only rows whose SEGMENT equals it exactly. On a fresh database, "Cash" returns
     * ADANIPORTS then ACC, because the later seed has the higher ID.
     */
    fun getPivotTechnicalSavedLevel(segment: String): ArrayList<PivotTechSavedLevel> {
        val arrayList = ArrayList<PivotTechSavedLevel>()
        val db = this.writableDatabase
        val cursor = db.query(
                "table_pivot_technical_level_script",
                arrayOf(PIVOT_TECHNICAL_SCRIPT_ID, PIVOT_TECHNICAL_SEGMENT, PIVOT_TECHNICAL_SYMBOL_NAME, PIVOT_TECHNICAL_EXPIRY_DATE, PIVOT_TECHNICAL_SCRIPT_POSITION),
                null, null, null, null,
                "$PIVOT_TECHNICAL_SCRIPT_ID DESC")
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val pivotTechSavedLevel = PivotTechSavedLevel()
                    if (segment == "All Script") { //All segment list view
                        pivotTechSavedLevel.id = cursor.getInt(cursor.getColumnIndex(PIVOT_TECHNICAL_SCRIPT_ID))
                        pivotTechSavedLevel.segment = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT))
                        pivotTechSavedLevel.symbol = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SYMBOL_NAME))
                        pivotTechSavedLevel.expiry = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_EXPIRY_DATE))
                        pivotTechSavedLevel.position = cursor.getInt(cursor.getColumnIndex(PIVOT_TECHNICAL_SCRIPT_POSITION))
                        arrayList.add(pivotTechSavedLevel)
                    } else {
                        // Filtering happens in Kotlin after the query rather than in a WHERE
                        // clause, so every row is still read from the cursor. A segment with no
                        // rows returns an empty list.
                        if (cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT)) == segment) {
                            pivotTechSavedLevel.id = cursor.getInt(cursor.getColumnIndex(PIVOT_TECHNICAL_SCRIPT_ID))
                            pivotTechSavedLevel.segment = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT))
                            pivotTechSavedLevel.symbol = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SYMBOL_NAME))
                            pivotTechSavedLevel.expiry = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_EXPIRY_DATE))
                            pivotTechSavedLevel.position = cursor.getInt(cursor.getColumnIndex(PIVOT_TECHNICAL_SCRIPT_POSITION))
                            arrayList.add(pivotTechSavedLevel)
                        }
                    }
                } while (cursor.moveToNext())
                arrayList.trimToSize()
            }
        }
        cursor?.close()
        db.close()
        return arrayList
    }


    /**
     * Removes saved non-Cash scripts whose expiry date is earlier than today. Each expired row is
     * deleted by its ID while the cursor keeps walking the rows it already fetched.
     */
    fun deleteExpiredPivotTechLevelScript() {
        val db: SQLiteDatabase = this.writableDatabase
        val cursor = db.query(
                "table_pivot_technical_level_script",
                arrayOf(PIVOT_TECHNICAL_SCRIPT_ID, PIVOT_TECHNICAL_SEGMENT, PIVOT_TECHNICAL_SYMBOL_NAME, PIVOT_TECHNICAL_EXPIRY_DATE, PIVOT_TECHNICAL_SCRIPT_POSITION),
                null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Cash scripts have no expiry
                    if (cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT)) != "Cash") {
                        // The stored text is trimmed before parsing, so surrounding spaces in the
                        // expiry do not reach the Date(String) parser.
                        val expDateStr = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_EXPIRY_DATE)).toString().trim()
                        val expDate = Date(expDateStr)
                        // Today is built by formatting the current date without a time and parsing
                        // it back, which gives local midnight. An expiry equal to today is
                        // therefore not before it: the row is kept for the rest of that day and
                        // removed on the first call from the next day on.
                        val today = Date(getCurrentDate())
                        if (expDate.before(today)) db.delete("table_pivot_technical_level_script", "$PIVOT_TECHNICAL_SCRIPT_ID = " + Integer.valueOf(cursor.getInt(cursor.getColumnIndex(PIVOT_TECHNICAL_SCRIPT_ID))), null)
                    }
                } while (cursor.moveToNext())
            }
        }
        db.close()
    }

    /**
     * Appends one recent alert with no uniqueness rule. isRecentAlertExist can check the same
     * segment, symbol, name and time before calling this.
     */
    fun addRecentAlerts(alertID: String, segment: String, symbol: String, name: String, isName: String, time: String) {
        val db = this.writableDatabase
        val value = ContentValues()
        value.put(RECENT_ALERTS_ALERT_ID, alertID)
        value.put(RECENT_ALERTS_SEGMENT, segment)
        value.put(RECENT_ALERTS_SYMBOL, symbol)
        value.put(RECENT_ALERTS_NAME, name)
        value.put(RECENT_ALERTS_IS_NAME, isName)
        value.put(RECENT_ALERTS_TIME, time)
        db.insert("recent_alerts", null, value)
        db.close()
    }

    /**
     * Returns every recent alert, newest first, including the row ID that deleteRecentAlerts
     * expects.
     */
    fun getActiveRecentAlerts(): ArrayList<RecentAlertsModel> {
        val arrayList = ArrayList<RecentAlertsModel>()
        val db = this.writableDatabase
        val cursor = db.query(
                "recent_alerts",
                arrayOf(RECENT_ALERTS_ID, RECENT_ALERTS_ALERT_ID, RECENT_ALERTS_SEGMENT, RECENT_ALERTS_SYMBOL, RECENT_ALERTS_NAME, RECENT_ALERTS_IS_NAME, RECENT_ALERTS_TIME),
                null, null, null, null,
                "$RECENT_ALERTS_ID DESC")
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val recentAlertsModel = RecentAlertsModel()
                    recentAlertsModel.id = cursor.getInt(cursor.getColumnIndex(RECENT_ALERTS_ID))
                    recentAlertsModel.alertID = cursor.getString(cursor.getColumnIndex(RECENT_ALERTS_ALERT_ID))
                    recentAlertsModel.segment = cursor.getString(cursor.getColumnIndex(RECENT_ALERTS_SEGMENT))
                    recentAlertsModel.symbol = cursor.getString(cursor.getColumnIndex(RECENT_ALERTS_SYMBOL))
                    recentAlertsModel.name = cursor.getString(cursor.getColumnIndex(RECENT_ALERTS_NAME))
                    recentAlertsModel.isName = cursor.getString(cursor.getColumnIndex(RECENT_ALERTS_IS_NAME))
                    recentAlertsModel.time = cursor.getString(cursor.getColumnIndex(RECENT_ALERTS_TIME))
                    arrayList.add(recentAlertsModel)
                } while (cursor.moveToNext())
                arrayList.trimToSize()
            }
        }
        cursor?.close()
        db.close()
        return arrayList
    }

    /**
     * The ID is placed directly into the WHERE text. A null argument produces "ID = null", which
     * in SQL matches no row, so nothing is deleted.
     */
    fun deleteRecentAlerts(getIDFromList: Int?) {
        val db = this.writableDatabase
        db.delete("recent_alerts", "$RECENT_ALERTS_ID = $getIDFromList", null)
        db.close()
    }

    /**
     * Clears all recent alerts while keeping the table. AUTOINCREMENT IDs continue from the old
     * highest value rather than restarting.
     */
    fun deleteAllRecentAlertsList() {
        val db = this.writableDatabase
        db.delete("recent_alerts", null, null)
        db.close()
    }

    /**
     * Appends one scanner entry. The order is stored as text and the row ID is assigned by SQLite.
     */
    fun addMarketScanner(scannerID: String, name: String, image: String, order: String) {
        val db = this.writableDatabase
        val value = ContentValues()
        value.put(MARKET_SCANNER_SCANNER_ID, scannerID)
        value.put(MARKET_SCANNER_NAME, name)
        value.put(MARKET_SCANNER_IMAGE_URL, image)
        value.put(MARKET_SCANNER_ORDER, order)
        db.insert("table_market_scanner", null, value)
        db.close()
    }

    /**
     * Sorting by the row ID ascending returns scanners in insertion order. The ScannerOrder value
     * is passed back to the caller but is not used for sorting here.
     */
    fun getMarketScannerList(): ArrayList<MarketScannerListModel> {
        val arrayList = ArrayList<MarketScannerListModel>()
        val db = this.writableDatabase
        val cursor = db.query(
            "table_market_scanner",
            arrayOf(MARKET_SCANNER_ID, MARKET_SCANNER_SCANNER_ID, MARKET_SCANNER_NAME, MARKET_SCANNER_IMAGE_URL, MARKET_SCANNER_ORDER),
            null, null, null, null,
            MARKET_SCANNER_ID
        )
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val marketScannerListModel = MarketScannerListModel()
                    marketScannerListModel.id = cursor.getInt(cursor.getColumnIndex(MARKET_SCANNER_ID))
                    marketScannerListModel.scannerId = cursor.getString(cursor.getColumnIndex(MARKET_SCANNER_SCANNER_ID))
                    marketScannerListModel.name = cursor.getString(cursor.getColumnIndex(MARKET_SCANNER_NAME))
                    marketScannerListModel.image = cursor.getString(cursor.getColumnIndex(MARKET_SCANNER_IMAGE_URL))
                    marketScannerListModel.order = cursor.getString(cursor.getColumnIndex(MARKET_SCANNER_ORDER))
                    arrayList.add(marketScannerListModel)
                } while (cursor.moveToNext())
                arrayList.trimToSize()
            }
        }
        cursor?.close()
        db.close()
        return arrayList
    }

    /**
     * Removes every scanner row. Call it before adding a fresh set to avoid duplicates, because
     * addMarketScanner only appends.
     */
    fun deleteMarketScannerList() {
        val db = this.writableDatabase
        db.delete("table_market_scanner", null, null)
        db.close()
    }

    /**
     * Formats today in the device's default time zone as day, three-letter month and four-digit
     * year. Locale.ENGLISH keeps the month names English on any device, which is the form
     * deleteExpiredPivotTechLevelScript parses back into a Date.
     */
    fun getCurrentDate(): String {
        val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        val date = Date()
        return simpleDateFormat.format(date)
    }

    /**
     * Deletes a single pivot script by the row ID that getPivotTechnicalSavedLevel exposes as id.
     * An ID that does not exist deletes nothing.
     */
    fun deletePivotTechnicalLevelScript(getIDFromList: Int) {
        val db = this.writableDatabase
        db.delete("table_pivot_technical_level_script", "$PIVOT_TECHNICAL_SCRIPT_ID = $getIDFromList", null)
        db.close()
    }

    /**
     * Builds {"data":[{"SYMBOL":...,"segment":...},...]} from saved scripts, newest first, with
     * each symbol/segment pair listed once. "All Script" covers every segment; any other value
     * keeps only rows whose segment matches exactly. If the same Cash ACC row is saved twice, it
     * appears once in the result.
     */
    fun getJsonObjectPivotTechnicalLevel(segment: String?): JsonObject {
        val filterModelArrayList = ArrayList<PivotTechFilterModel>()
        // Recreated for each row that gets past the segment check and read only after that
        // assignment, so the lateinit value is always set before use.
        lateinit var isExist: MutableList<Boolean>
        val scriptArray = JsonArray()
        val db = this.writableDatabase
        val cursor = db.query(
                "table_pivot_technical_level_script",
                arrayOf(PIVOT_TECHNICAL_SCRIPT_ID, PIVOT_TECHNICAL_SEGMENT, PIVOT_TECHNICAL_SYMBOL_NAME, PIVOT_TECHNICAL_EXPIRY_DATE, PIVOT_TECHNICAL_SCRIPT_POSITION),
                null, null, null, null,
                "$PIVOT_TECHNICAL_SCRIPT_ID DESC")
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val script = JsonObject()
                    if (segment == "All Script") {
                        // isExist collects one boolean per pair already kept, each true only when
                        // both symbol and segment equal the current row's values.
                        isExist = java.util.ArrayList()
                        if (filterModelArrayList.size != 0) {
                            for (i in filterModelArrayList.indices) {
                                isExist.add(filterModelArrayList[i].symbol == cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SYMBOL_NAME)) && filterModelArrayList[i].segment == cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT)))
                            }
                        }
                        // For the first row, the pair list is empty, so isExist has no true entry
                        // and the row is always added. Later rows are added only when no kept pair
                        // matches both fields.
                        if (!isExist.contains(true)) {
                            try {
                                script.addProperty("SYMBOL", cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SYMBOL_NAME)))
                                script.addProperty("segment", cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT)))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            scriptArray.add(script)
                            val filterModel = PivotTechFilterModel()
                            filterModel.symbol = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SYMBOL_NAME))
                            filterModel.segment = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT))
                            // Recording the pair here is what makes later rows with the same
                            // symbol and segment be skipped.
                            filterModelArrayList.add(filterModel)
                        }
                    } else {
                        // Same duplicate check as the "All Script" branch, applied only to rows
                        // whose segment matches the requested one.
                        if (cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT)) == segment) {
                            isExist = java.util.ArrayList()
                            if (filterModelArrayList.size != 0) {
                                for (i in filterModelArrayList.indices) {
                                    isExist.add(filterModelArrayList[i].symbol == cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SYMBOL_NAME)) && filterModelArrayList[i].segment == cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT)))
                                }
                            }
                            if (!isExist.contains(true)) {
                                try {
                                    script.addProperty("SYMBOL", cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SYMBOL_NAME)))
                                    script.addProperty("segment", cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT)))
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                                scriptArray.add(script)
                                val filterModel = PivotTechFilterModel()
                                filterModel.symbol = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SYMBOL_NAME))
                                filterModel.segment = cursor.getString(cursor.getColumnIndex(PIVOT_TECHNICAL_SEGMENT))
                                filterModelArrayList.add(filterModel)
                            }
                        }
                    }
                } while (cursor.moveToNext())
            }
        }
        db.close()
        // Always returns an object with a data array, which is empty when no rows qualify.
        val result = JsonObject()
        result.add("data", scriptArray)
        return result
    }

    /**
     * Clears the six chart tables, watchlists, pivot scripts, recent alerts and scanners.
     * table_triggered_alerts is not in this list, so triggered alerts are not touched.
     */
    fun logoutAndWipeAllData() {
        val db: SQLiteDatabase = this.writableDatabase
        db.delete("NSE_Cash_Chart", null, null)
        db.delete("NSE_Cash_Eod_Chart", null, null)
        db.delete("NSE_Future_Chart", null, null)
        db.delete("NSE_Future_Eod_Chart", null, null)
        db.delete("MCX_Chart", null, null)
        db.delete("MCX_Eod_Chart", null, null)

        db.delete("table_market_watchlist", null, null)
        db.delete("table_pivot_technical_level_script", null, null)
        db.delete("recent_alerts", null, null)
        db.delete("table_market_scanner", null, null)

        db.close()
    }

    /**
     * Returns true when at least one recent_alerts row matches segment, symbol, name and time
     * exactly. All four values are bound as arguments, so no escaping is needed.
     */
    fun isSymbolInAlertList(segment: String, symbol: String, name: String, time: String): Boolean {
        val segmentArrayList = ArrayList<Any>()
        val db: SQLiteDatabase = this.writableDatabase
        val cursor = db.query("recent_alerts", arrayOf("Segment", "Symbol", "Name", "Time"), "Segment = ? AND Symbol = ? AND Name = ? AND Time = ?", arrayOf(segment, symbol, name, time), null, null, null)
        return if (cursor != null && cursor.count > 0) {
            db.close()
            true
        } else {
            db.close()
            false
        }
    }

    /**
     * Runs the same four-field query as isSymbolInAlertList, so both return the same answer for
     * the same arguments.
     */
    fun isRecentAlertExist(segment: String, symbol: String, name: String, time: String): Boolean {
        val segmentArrayList = ArrayList<Any>()
        val db: SQLiteDatabase = this.writableDatabase
        val cursor = db.query("recent_alerts", arrayOf("Segment", "Symbol", "Name", "Time"), "Segment = ? AND Symbol = ? AND Name = ? AND Time = ?", arrayOf(segment, symbol, name, time), null, null, null)
        return if (cursor != null && cursor.count > 0) {
            db.close()
            true
        } else {
            db.close()
            false
        }
    }

    /**
     * Here the timeFrame argument is compared against the Time column and Name is not part of the
     * filter. Any recent alert with that segment, symbol and Time value counts as a match,
     * whatever its name.
     */
    fun isSymbolExistInActiveAlerts(segment: String, symbol: String, timeFrame: String): Boolean {
        val segmentArrayList = ArrayList<Any>()
        val db: SQLiteDatabase = this.writableDatabase
        val cursor = db.query("recent_alerts", arrayOf("Segment", "Symbol", "Name", "Time"), "Segment = ? AND Symbol = ? AND Time = ?", arrayOf(segment, symbol, timeFrame), null, null, null)
        return if (cursor != null && cursor.count > 0) {
            db.close()
            true
        } else {
            db.close()
            false
        }
    }
}
