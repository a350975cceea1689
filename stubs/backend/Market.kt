// Part of the backend stand-in (see BackendStandIn.kt): market data from the files in
// stubs/backend/data (chart symbols, prices, instruments, ratings, signals, scanner rows, news,
// plans, admin messages), and each user's own state: plan and payments, alert subscriptions,
// watchlists and their scripts. Chart and other images are plain placeholder PNGs.
package backend

import backend.BackendStandIn.data
import backend.BackendStandIn.fail
import backend.BackendStandIn.invalidToken
import backend.BackendStandIn.ok
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

@Suppress("UNCHECKED_CAST")
object Market {
    private val ids = AtomicInteger(100)
    private fun list(name: String) = data(name) as List<Map<String, Any?>>
    private fun obj(name: String) = data(name) as Map<String, Any?>
    private val price = DecimalFormat("0.00")
    private val day = SimpleDateFormat("yyyy-MM-dd")

    /** Root of the images the stand-in serves, from the API base URL it gave out. */
    private fun root() = BackendStandIn.start().removeSuffix("api/")

    fun image(path: String): ByteArray {
        val image = BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.WHITE
        graphics.fillRect(0, 0, 320, 200)
        graphics.color = Color(0x1565C0 xor (path.hashCode() and 0x3F3F3F))
        graphics.fillRect(20, 20, 280, 160)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    // --- plan, payments ------------------------------------------------------------------------
    class Payment(val uid: String, val txnid: String, val amount: String) { var used = false }
    private val accessKeys = ConcurrentHashMap<String, Payment>()
    private val planExpiry = ConcurrentHashMap<String, Date>()
    private val planName = ConcurrentHashMap<String, String>()
    private val transactions = ConcurrentHashMap<String, MutableList<Map<String, Any?>>>()

    private fun expiryOf(uid: String) = planExpiry[uid]
    private fun expired(uid: String) = expiryOf(uid)?.before(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time) ?: true

    private fun expiry(uid: String): Map<String, Any?> {
        val settings = obj("settings.json")
        return ok("Plan details", "data" to mapOf(
            "is_expired" to expired(uid), "plan_name" to (planName[uid] ?: "No plan"),
            "plan_expiry" to (expiryOf(uid)?.let { day.format(it) } ?: "--"),
            "admin_whatsapp" to settings["admin_whatsapp"], "app_version" to settings["app_version"],
            "app_version_update_necessary" to settings["app_version_update_necessary"]))
    }

    private fun addTransaction(r: BackendStandIn.Request, uid: String): Map<String, Any?> {
        val payment = accessKeys[r["txnid"]]
        if (payment == null || payment.uid != uid || payment.used) return fail("Unknown transaction.")
        payment.used = true
        val plan = (obj("plans.json")["data"] as List<Map<String, Any?>>).firstOrNull { it["id"] == r["plan_id"] }
            ?: return fail("Unknown plan.")
        val start = listOfNotNull(expiryOf(uid), Date()).max()
        val end = Calendar.getInstance().apply { time = start; add(Calendar.DATE, (plan["duration"] as String).toInt()) }.time
        if (r["status"] == "success") { planExpiry[uid] = end; planName[uid] = plan["name"] as String }
        transactions.getOrPut(uid) { mutableListOf() }.add(0, mapOf(
            "transaction_id" to payment.txnid, "created_at" to BackendStandIn.today("yyyy-MM-dd HH:mm"),
            "plan_name" to plan["name"], "plan_duration" to "${plan["duration"]} days",
            "plan_startdate" to if (r["status"] == "success") day.format(start) else "",
            "plan_expiry" to if (r["status"] == "success") day.format(end) else "",
            "net_amount_debit" to r["net_amount_debit"].ifEmpty { payment.amount }, "status" to r["status"]))
        return ok("Payment status updated", "data" to mapOf("plan_expiry" to (expiryOf(uid)?.let { day.format(it) } ?: "")))
    }

    // --- alert subscriptions ---------------------------------------------------------------------
    private val subscriptions = ConcurrentHashMap<String, MutableList<Map<String, Any?>>>()

    private fun subscribe(r: BackendStandIn.Request, uid: String): Map<String, Any?> {
        val config = obj("config.json")["data"] as Map<String, List<Map<String, Any?>>>
        val type = config["alert_type_management"]!!.firstOrNull { it["id"] == r["alert_type"] } ?: return fail("Unknown alert type.")
        val frames = config["buy_sell_alert_frame"]!! + config["indicator_alert_frame"]!!
        val frame = frames.firstOrNull { it["id"] == r["time_fram"] } ?: return fail("Unknown time frame.")
        val indicator = config["indicator"]!!.firstOrNull { it["id"] == r["alert_sub_type"] }
        val subscription = mapOf("id" to ids.incrementAndGet().toString(), "segment" to r["segment"], "symbol" to r["symbol"],
            "name" to type["name"], "is_name" to (indicator?.get("name") ?: "0"), "time" to frame["time"], "type" to frame["type"])
        subscriptions.getOrPut(uid) { mutableListOf() }.add(subscription)
        return ok("Alert saved", "data" to subscription)
    }

    // --- watchlists ------------------------------------------------------------------------------
    class Watchlist(val id: String, val uid: String, var title: String) { val scripts = mutableListOf<Map<String, Any?>>() }
    private val watchlists = ConcurrentHashMap<String, Watchlist>()
    private val tick = AtomicInteger()

    private fun liveRate(script: Map<String, Any?>, step: Int): Map<String, Any?> {
        val quote = (obj("prices.json")[script["Symbol"]] as Map<String, Any?>?) ?: emptyMap()
        fun n(key: String) = (quote[key] as Number?)?.toDouble() ?: 0.0
        // Each request moves the last price a little, as a live feed would.
        val ltp = n("ltp") * (1 + 0.002 * Math.sin((step + script["Symbol"].hashCode()).toDouble()))
        val change = ltp - n("pclose")
        return script + mapOf("ltp" to price.format(ltp), "change" to price.format(change),
            "changepercent" to price.format(if (n("pclose") == 0.0) 0.0 else change * 100 / n("pclose")),
            "open" to price.format(n("open")), "high" to price.format(maxOf(n("high"), ltp)), "low" to price.format(minOf(n("low"), ltp)),
            "pclose" to price.format(n("pclose")), "bid" to price.format(ltp - 0.05), "ask" to price.format(ltp + 0.05),
            "bqty" to "100", "aqty" to "150", "volume" to (quote["volume"] ?: 0).toString(), "oi" to (quote["oi"] ?: 0).toString())
    }

    private fun instruments(r: BackendStandIn.Request) = list("instruments.json").filter {
        it["segment"] == r["segment"] && it["instrtype"] == r["instrtype"] &&
            (r["symbol"].isEmpty() || it["symbol"] == r["symbol"]) && (r["opttype"].isEmpty() || it["opttype"] == r["opttype"])
    }

    private fun watchlist(r: BackendStandIn.Request, uid: String, owned: Boolean): Any? {
        val list = watchlists[r["mwid"].ifEmpty { r["id"] }]
        return when (r.path) {
            "marketwatch/listsymbol" -> ok("Symbols", "data" to instruments(r).map { it["symbol"] }.distinct().map { mapOf("Symbol" to it) })
            "marketwatch/listexpiry" -> ok("Expiries", "data" to instruments(r).map { it["expiry"] }.distinct().map { mapOf("ExpiryDate" to it) })
            "marketwatch/liststrike" -> ok("Strikes", "data" to instruments(r).map { mapOf("StrikePrice" to it["strikeprice"], "Multiplier" to it["multiplier"]) }.distinct())
            "marketwatch/getMarketWatchList" -> ok("Watchlists", "data" to listOf(mapOf("id" to "1", "title" to "Default", "isdefault" to "1")) +
                watchlists.values.filter { it.uid == uid }.sortedBy { it.id.toInt() }.map { mapOf("id" to it.id, "title" to it.title, "isdefault" to "0") })
            "marketwatch/Addmarketwatch" ->
                if (r["title"].isBlank() || watchlists.values.any { it.uid == uid && it.title.equals(r["title"], true) } || r["title"] == "Default")
                    fail("A watchlist with this name already exists.")
                else Watchlist(ids.incrementAndGet().toString(), uid, r["title"]).let { watchlists[it.id] = it; ok("Watchlist created", "data" to it.id) }
            "marketwatch/deleteScript" ->
                if (watchlists.values.filter { it.uid == uid }.any { list -> list.scripts.removeIf { it["id"] == r["id"] } }) ok("Script deleted")
                else fail("Unknown script.")
            "marketwatch/getMarketwatchLiveRate" -> {
                val scripts = if (r["mwid"] == "1") list("default_watchlist.json") else list?.takeIf { it.uid == uid }?.scripts ?: return fail("Unknown watchlist.")
                val step = tick.incrementAndGet()
                ok("Live rates", "data" to scripts.map { liveRate(it, step) })
            }
            else -> if (list == null || list.uid != uid || !owned) fail("Unknown watchlist.") else when (r.path) {
                "marketwatch/updateMarketWatchTitle" ->
                    if (watchlists.values.any { it.uid == uid && it.title.equals(r["title"], true) }) fail("A watchlist with this name already exists.")
                    else { list.title = r["title"]; ok("Watchlist renamed") }
                "marketwatch/deleteMarketwatch" -> { watchlists.remove(list.id); ok("Watchlist deleted") }
                "marketwatch/addScript" -> {
                    val instrument = instruments(r).firstOrNull { r["expirydate"].isEmpty() || it["expiry"] == r["expirydate"] }
                        ?.takeIf { r["strikeprice"].isEmpty() || it["strikeprice"] == r["strikeprice"] }
                        ?: return fail("Unknown script.")
                    list.scripts.add(mapOf("id" to ids.incrementAndGet().toString(), "Exch" to r["segment"], "Symbol" to r["symbol"],
                        "dispname" to r["symbol"], "instrtype" to r["instrtype"], "expiry" to instrument["expiry"], "opttype" to instrument["opttype"],
                        "strikeprice" to instrument["strikeprice"], "multiplier" to instrument["multiplier"], "lotsize" to instrument["lotsize"],
                        "Token" to instrument["token"], "sorder" to list.scripts.size.toString()))
                    ok("Script added to ${list.title}")
                }
                else -> null
            }
        }
    }

    // --- pivot levels ----------------------------------------------------------------------------
    private fun levels(symbol: String, segment: String): Map<String, Any?>? {
        val quote = obj("prices.json")[symbol] as Map<String, Any?>? ?: return null
        val h = (quote["high"] as Number).toDouble(); val l = (quote["low"] as Number).toDouble(); val c = (quote["pclose"] as Number).toDouble()
        val p = (h + l + c) / 3; val range = h - l
        val r1 = 2 * p - l; val s1 = 2 * p - h; val r2 = p + range; val s2 = p - range; val r3 = h + 2 * (p - l); val s3 = l - 2 * (h - p)
        fun f(v: Double) = price.format(v)
        return mapOf("SYMBOL" to symbol, "segment" to segment, "Expiry" to expiryFor(symbol, segment),
            "Previous_Day_High" to f(h), "Previous_Day_Low" to f(l), "Previous_Day_Close" to f(c), "Previous_close" to f(c),
            "Pivot_Point" to f(p), "Resistance_1" to f(r1), "Resistance_2" to f(r2), "Resistance_3" to f(r3),
            "Support_1" to f(s1), "Support_2" to f(s2), "Support_3" to f(s3),
            "BUY_Above" to f(r1), "BTGT1" to f(r2), "BTGT2" to f(r3), "BTGT3" to f(r3 + range), "BSL" to f(p),
            "SELL_Below" to f(s1), "STGT1" to f(s2), "STGT2" to f(s3), "STGT3" to f(s3 - range), "SSL" to f(p),
            "update" to BackendStandIn.today("dd-MM-yyyy"))
    }

    /** The nearest futures expiry of a symbol, as the pivot screens show it ("dd MMM yyyy"). */
    private fun expiryFor(symbol: String, segment: String): String =
        if (segment == "Cash") "" else list("instruments.json").filter { it["symbol"] == symbol && it["instrtype"].toString().let { t -> t.startsWith("FUT") || t == "FC" } }
            .map { it["expiry"].toString() }.minOrNull()
            ?.let { SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(SimpleDateFormat("yyyyMMdd").parse(it)) }.orEmpty()

    fun handle(r: BackendStandIn.Request): Any? {
        val uid = r.uid
        val owned = r["uid"].isEmpty() || r["uid"] == uid
        val known = setOf("signal/live_signal", "payments/getExpiry", "plans/list", "payments/getPaymentAccessKey", "payments/addTransaction",
            "payments/getTransaction", "notifications/getMessages", "dashboard/watchlist", "notifications/ratting", "users/config",
            "users/addUserNotification", "users/getUserNotification", "users/deleteUserNotification", "signal/signal_scanner",
            "notifications/indictors_alert_list", "notifications/indictors_alert", "technicals/getPivotTechnicalSymbol",
            "technicals/getPivotTechnical", "news/rgtsnews")
        if (r.path !in known && !r.path.startsWith("marketwatch/")) return null
        if (uid == null || !owned) return invalidToken
        return when (r.path) {
            "signal/live_signal" -> ok("Live signals", "data" to list("live_signals.json").filter { r["cid"] == "0" || it["id"] == r["cid"] }.map { category ->
                category + ("children" to (category["children"] as List<String>).map { mapOf("name" to it, "imagelink" to "${root()}charts/${category["id"]}/$it.png") })
            })
            "payments/getExpiry" -> expiry(uid)
            "plans/list" -> obj("plans.json")
            "payments/getPaymentAccessKey" -> BackendStandIn.newToken().let { accessKeys[it] = Payment(uid, r["txnid"], r["amount"]); ok("Access key", "data" to it) }
            "payments/addTransaction" -> addTransaction(r, uid)
            "payments/getTransaction" -> ok("Transactions", "data" to transactions[uid].orEmpty())
            "notifications/getMessages" -> {
                val page = r["page"].toIntOrNull() ?: 1
                ok("Messages", "data" to list("admin_messages.json").drop((page - 1) * 10).take(10))
            }
            "dashboard/watchlist" -> ok("Indices", "data" to list("index.json"))
            "notifications/ratting" -> ((obj("ratings.json")[r["segment"]] as Map<String, Any?>?)?.get(r["symbol"]) as Map<String, Any?>?)
                ?.let { ok("Ratings") + it } ?: fail("No rating for ${r["symbol"]}")
            "users/config" -> obj("config.json")
            "users/addUserNotification" -> subscribe(r, uid)
            "users/getUserNotification" -> ok("Alerts", "data" to subscriptions[uid].orEmpty())
            "users/deleteUserNotification" ->
                if (subscriptions[uid]?.removeIf { it["id"] == r["id"] } == true) ok("Alert deleted") else fail("Unknown alert.")
            "signal/signal_scanner" -> ok("Signals", "data" to list("signals.json"))
            "notifications/indictors_alert_list" -> ok("Indicators", "data" to (obj("scanner.json")["indicators"] as List<Map<String, Any?>>)
                .map { it + ("image" to "${root()}${it["image"]}") })
            "notifications/indictors_alert" -> ok("Scanner", "data" to (obj("scanner.json")["rows"] as List<Map<String, Any?>>).filter {
                it["alert_id"] == r["alert_id"] && it["segment"] == r["segment"] && (r["segment"].endsWith("_eod") || it["time_frame"] == r["time_frame"])
            })
            "technicals/getPivotTechnicalSymbol" -> ok("Symbols", "data" to list("live_signals.json")
                .first { it["name"] == mapOf("Cash" to "NSE Cash", "Futures" to "NSE Fut", "MCX" to "MCX")[r["segment"]] }
                .let { (it["children"] as List<String>).map { s -> mapOf("SYMBOL" to s, "expiry" to expiryFor(s, r["segment"])) } })
            "technicals/getPivotTechnical" -> ok("Levels", "data" to r.json().getAsJsonArray("data").mapNotNull {
                val item = it.asJsonObject
                levels(item["SYMBOL"].asString, item["segment"].asString)
            })
            "news/rgtsnews" -> ok("News", "data" to list("news.json").map { it + ("image" to "${root()}${it["image"]}") })
            else -> watchlist(r, uid, owned)
        }
    }
}
