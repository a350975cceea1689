/*
 * Checks DatabaseHelper directly against the test application's database. It covers triggered
 * alerts and their pruning, market watchlists, saved pivot scripts and their expiry, and the
 * logout wipe. Each test instance opens its own helper. alert fills every column except the title
 * and the admin flag with fixed values.
 */
package com.garvirix.prosignals

import org.robolectric.RuntimeEnvironment
import com.garvirix.prosignals.model.WatchlistDetailsModel
import com.garvirix.prosignals.retrofit.model.LiveSignalsChildren
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The storage rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    /**
     * Returns what addTriggeredAlerts returns, and the first insert below expects true.
     */
    private fun alert(title: String, isAdminAlert: Int = 1) = db.addTriggeredAlerts(
        title, "message", "NSE Cash", "ACC", "2000", "1950", "1940", "2010", "2020", "2030", "15 Min", "10:15", isAdminAlert, "16/12/2026")

    @Test
    fun triggeredAlertsComeNewestFirstAndOnlyTheNewest500AreKept() {
        assertTrue(alert("admin", isAdminAlert = 0))
        // One admin alert plus 501 others makes 502 rows, with the admin alert the oldest.
        for (i in 1..501) alert("alert $i")
        assertEquals("alert 501", db.getTriggeredAlerts()[0].title)
        // Stored 0 is read back as an admin message.
        assertTrue(db.getTriggeredAlerts().last().isAdminAlert)
        assertFalse(db.getTriggeredAlerts()[0].isAdminAlert)

        // Pruning keeps the 500 newest, so the admin alert and "alert 1", the two oldest, are
        // removed. The list then runs from "alert 501" down to "alert 2".
        db.deleteOldTriggeredAlerts()
        val kept = db.getTriggeredAlerts()
        assertEquals(500, kept.size)
        assertEquals("alert 501", kept.first().title)
        assertEquals("alert 2", kept.last().title)
    }

    @Test
    fun marketWatchlistsAreStoredReadAndDeleted() {
        db.insertMarketWatchlist(arrayListOf(
            WatchlistDetailsModel().apply { mwName = "Default"; mwID = "1" },
            WatchlistDetailsModel().apply { mwName = "Banks"; mwID = "7" }))
        assertEquals(listOf("Default" to "1", "Banks" to "7"), db.getMarketWatchlist().map { it.mwName to it.mwID })
        db.deleteMarketWatchlist()
        assertTrue(db.getMarketWatchlist().isEmpty())
    }

    @Test
    fun pivotScriptsAreSavedFilteredExpiredAndDeleted() {
        // The 2099 expiry lies ahead and the 2020 one has passed, so the sweep below removes only
        // GOLD.
        db.insertPivotAndTechnicalLevelScript("FONSE", "NIFTY", "31 Dec 2099")
        db.insertPivotAndTechnicalLevelScript("MCX", "GOLD", "01 Jan 2020")
        // The two Cash scripts seeded with the database come last, the newest first.
        assertEquals(listOf("GOLD", "NIFTY", "ADANIPORTS", "ACC"), db.getPivotTechnicalSavedLevel("All Script").map { it.symbol })
        // A segment name keeps only that segment's scripts, while "All Script" returns every
        // segment.
        assertEquals(listOf("NIFTY"), db.getPivotTechnicalSavedLevel("FONSE").map { it.symbol })

        // The sweep reads dates the same whatever the device's language.
        val locale = java.util.Locale.getDefault()
        // French month abbreviations differ, so a date parser tied to the default locale would not
        // read "Dec". The finally block restores the old locale even if the sweep throws.
        java.util.Locale.setDefault(java.util.Locale.FRENCH)
        try { db.deleteExpiredPivotTechLevelScript() } finally { java.util.Locale.setDefault(locale) }
        val saved = db.getPivotTechnicalSavedLevel("All Script")
        assertEquals(listOf("NIFTY", "ADANIPORTS", "ACC"), saved.map { it.symbol })
        // The JSON form holds only each script's symbol and segment, inside a data array.
        assertEquals("{\"data\":[{\"SYMBOL\":\"NIFTY\",\"segment\":\"FONSE\"}]}", db.getJsonObjectPivotTechnicalLevel("FONSE").toString())

        // id is nullable on the model, hence the !!; deleting the first row removes NIFTY.
        db.deletePivotTechnicalLevelScript(saved[0].id!!)
        assertEquals(listOf("ADANIPORTS", "ACC"), db.getPivotTechnicalSavedLevel("All Script").map { it.symbol })
    }

    @Test
    fun logoutWipesTheUsersDataButNotTheTriggeredAlerts() {
        db.insertCategoryLiveSignals("1", arrayOf(LiveSignalsChildren().apply { name = "ACC"; imagelink = "acc.png" }))
        db.insertMarketWatchlist(arrayListOf(WatchlistDetailsModel().apply { mwName = "Default"; mwID = "1" }))
        db.addRecentAlerts("3", "NSE Cash", "ACC", "Buy/Sell", "0", "15 Min")
        db.addMarketScanner("1", "RSI", "rsi.png", "1")
        alert("kept")

        // The wipe also empties the two seeded pivot scripts, while triggered alerts survive it.
        db.logoutAndWipeAllData()

        assertTrue(db.getLiveSignalsTable("NSE_Cash_Chart").isEmpty())
        assertTrue(db.getMarketWatchlist().isEmpty())
        assertTrue(db.getPivotTechnicalSavedLevel("All Script").isEmpty())
        assertTrue(db.getActiveRecentAlerts().isEmpty())
        assertTrue(db.getMarketScannerList().isEmpty())
        assertEquals(listOf("kept"), db.getTriggeredAlerts().map { it.title })
    }
}
