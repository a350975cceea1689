// Stand-in for the signals backend that MyConstant.BASE_URL names, which cannot be reached from
// here. A small working server on this machine (127.0.0.1, a free port) that serves the calls of
// ApiInterface from its own state and from the data files in stubs/backend/data: accounts, OTPs,
// logins with bearer tokens that later calls are checked against (Market.kt holds the rest).
// It grants no plan: a user's plan starts only with a successful payment.
// Tests and README's start command start it and point ApiClient at it through the system property
// "prosignals.backend.url".
package backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

object BackendStandIn {
    private const val API = "/service_api/api/"
    private val gson = Gson()
    private val random = SecureRandom()
    private var server: HttpServer? = null
    /** How many requests each API path has served. */
    val served = ConcurrentHashMap<String, Int>()
    /** API paths answered with HTTP status 500, as a failing server answers; "*" stands for every path. */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** The market data files; the property "prosignals.backend.data" can point at another copy. */
    val dataDir: File get() = File(System.getProperty("prosignals.backend.data", "stubs/backend/data"))

    /** Starts the server once and returns its API base URL. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/") { exchange -> handle(exchange) }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${running.address.port}$API"
    }

    class Request(val path: String, val form: Map<String, String>, val body: String, private val auth: String?) {
        operator fun get(name: String): String = form[name].orEmpty()
        /** The user the bearer token was issued to, or null for a missing or wrong token. */
        val uid: String? get() = auth?.removePrefix("Bearer ")?.let { Accounts.tokens[it] }
        fun json() = JsonParser.parseString(body).asJsonObject
    }

    /** Each part of the backend answers the paths it knows, or null. */
    private val parts = listOf<(Request) -> Any?>(Accounts::handle, Market::handle)

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) {
                body.split("&").filter { it.contains("=") }.associate {
                    val (key, value) = it.split("=", limit = 2)
                    URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
                }
            } else emptyMap()
            val path = exchange.requestURI.path
            val request = Request(path.removePrefix(API), form, body, exchange.requestHeaders.getFirst("Authorization"))
            served.merge(request.path, 1, Int::plus)
            val failed = request.path in failing || "*" in failing
            val reply = if (failed) null else if (path.startsWith(API)) parts.firstNotNullOfOrNull { it(request) }
                else if (path.startsWith(API.removeSuffix("api/"))) Market.image(path) else null
            val bytes: ByteArray
            val type: String
            if (reply is ByteArray) {
                bytes = reply; type = "image/png"
            } else {
                bytes = gson.toJson(reply ?: mapOf("error" to true, "message" to "Unknown request ${request.path}")).toByteArray()
                type = "application/json"
            }
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(if (failed) 500 else if (reply == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    fun ok(message: String, vararg fields: Pair<String, Any?>) = mapOf("error" to false, "message" to message) + fields
    fun fail(message: String) = mapOf("error" to true, "message" to message)
    val invalidToken = fail("Invalid token, please log in again")

    fun otp(): String = (1000 + random.nextInt(9000)).toString()
    fun newToken(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    fun today(pattern: String = "yyyy-MM-dd"): String = SimpleDateFormat(pattern).format(Date())
    fun data(name: String): Any = gson.fromJson(File(dataDir, name).readText(), Any::class.java)
}

/** Accounts: sign-up in two steps with an OTP, login, password, device, logout and deletion. */
object Accounts {
    class User(val uid: String, var mobile: String, val email: String, val name: String, val city: String, var password: String) {
        var status = "1"
        var mobileVerified = "0"
        var deviceId = ""
        val registered = BackendStandIn.today()
        val referralCode = "REF$uid"
    }

    private val users = ConcurrentHashMap<String, User>()
    private val otps = ConcurrentHashMap<String, String>()
    private val stepOneMobiles = ConcurrentHashMap.newKeySet<String>()
    val tokens = ConcurrentHashMap<String, String>()

    private fun byEmail(email: String) = users.values.firstOrNull { it.email.equals(email, ignoreCase = true) }
    private fun byMobile(mobile: String) = users.values.firstOrNull { it.mobile == mobile && it.mobile.isNotEmpty() }
    fun user(uid: String?) = uid?.let { users[it] }

    /** The last OTP sent to a mobile: what its owner reads in the SMS. */
    fun otpSentTo(mobile: String): String? = otps[mobile]

    private fun profile(user: User) = mapOf(
        "uid" to user.uid, "email" to user.email, "mobile" to user.mobile, "city" to user.city, "status" to user.status,
        "name" to user.name, "segment_nse" to "1", "segment_fonse" to "1", "segment_nsecd" to "1", "segment_mcx" to "1",
        "segment_ncdex" to "0", "expirydate" to "", "session_id" to "", "resetkey" to "", "lastlogin" to BackendStandIn.today(),
        "mobile_verified" to user.mobileVerified, "email_verified" to "0", "dateregistered" to user.registered,
        "email_verification_code" to "", "subscription" to "No plan", "ref" to "", "refcommpercent" to "0",
        "did" to user.deviceId, "ref_unique_id" to user.referralCode
    )

    private fun session(user: User, message: String): Map<String, Any?> {
        val token = BackendStandIn.newToken()
        tokens[token] = user.uid
        return BackendStandIn.ok(message, "token" to token, "data" to profile(user))
    }

    private fun newUser(r: BackendStandIn.Request, mobile: String): User {
        val user = User((users.size + 1).toString(), mobile, r["email"], r["fullname"], r["city"], r["password"])
        user.deviceId = r["device_id"]
        users[user.uid] = user
        return user
    }

    fun handle(r: BackendStandIn.Request): Any? = when (r.path) {
        "login/signupstep1" ->
            if (byMobile(r["mobile"]) != null) BackendStandIn.fail("This mobile number is already registered, please login.")
            else { stepOneMobiles.add(r["mobile"]); BackendStandIn.ok("Mobile number accepted") }
        "login/sendOTPForHalfSignup", "login/sendOTP" -> {
            val otp = BackendStandIn.otp()
            otps[r["mobile"]] = otp
            BackendStandIn.ok("OTP sent to ${r["mobile"]}", "data" to otp)
        }
        "login/resendOTP" ->
            if (r.uid == null) BackendStandIn.invalidToken
            else BackendStandIn.otp().let { otps[r["mobile"]] = it; BackendStandIn.ok("OTP sent to ${r["mobile"]}", "data" to it) }
        "login/mobileExists" ->
            if (r.uid == null) BackendStandIn.invalidToken
            else if (byMobile(r["mobile"]) != null || byEmail(r["email"]) != null) BackendStandIn.fail("This mobile number or e-mail id is already registered.")
            else BackendStandIn.ok("Not registered")
        "login/mobileVerification" -> {
            val user = user(r.uid)
            if (user == null || !user.email.equals(r["email"], ignoreCase = true)) BackendStandIn.invalidToken
            else { user.mobile = r["mobile"]; user.mobileVerified = "1"; BackendStandIn.ok("Mobile number verified") }
        }
        "login/signupstep2" -> when {
            byEmail(r["email"]) != null -> BackendStandIn.fail("This e-mail id is already registered, please login.")
            byMobile(r["mobile"]) != null -> BackendStandIn.fail("This mobile number is already registered, please login.")
            r["mobile"] !in stepOneMobiles -> BackendStandIn.fail("Please verify your mobile number first.")
            else -> session(newUser(r, r["mobile"]).also { it.mobileVerified = "1" }, "Registered successfully")
        }
        "login/registration" ->
            if (byEmail(r["email"]) != null) BackendStandIn.fail("This e-mail id is already registered, please login.")
            else session(newUser(r, ""), "Registered successfully")
        "login" -> {
            val user = byEmail(r["username"])
            if (user == null || user.password != r["password"]) BackendStandIn.fail("Invalid e-mail id or password.")
            else {
                user.deviceId = r["device_id"]
                val reply = session(user, "Logged in successfully")
                // A login within the 90 days cancels a pending deletion; this reply still reports it.
                user.status = "1"
                reply
            }
        }
        "login/forgot_password" ->
            if (byEmail(r["email"]) == null) BackendStandIn.fail("This e-mail id is not registered.")
            else BackendStandIn.ok("A link to reset your password has been sent to ${r["email"]}.")
        "users/ContactUtility" -> BackendStandIn.data("contact.json")
        "users/updateDeviceId", "users/changePassword", "users/logout", "users/accountDelete" -> {
            val user = user(r.uid)
            if (user == null || user.uid != r["uid"]) BackendStandIn.invalidToken
            else when (r.path) {
                "users/updateDeviceId" -> { user.deviceId = r["device_id"]; BackendStandIn.ok("Device updated") }
                "users/changePassword" ->
                    if (user.password != r["current_password"]) BackendStandIn.fail("Your current password is wrong.")
                    else { user.password = r["new_password"]; BackendStandIn.ok("Your password has been changed.") }
                "users/logout" -> { tokens.values.removeAll(setOf(user.uid)); BackendStandIn.ok("Logged out") }
                else -> {
                    user.status = "2"
                    tokens.values.removeAll(setOf(user.uid))
                    BackendStandIn.ok("Your account will be deleted after 90 days. Log in before then to keep it.")
                }
            }
        }
        else -> null
    }
}
