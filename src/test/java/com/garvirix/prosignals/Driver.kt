/*
 * Gives the tests one place to drive the app through Robolectric: screens are built with activity
 * controllers, typed into and tapped, and the main looper is run after each step so that posted
 * work happens. Every controller opened is kept in a list, which closeAll tears down in reverse
 * order after each test. Started intents are read from, and taken off, the application's queue, so
 * each check sees only the starts not yet read. The setup helpers register, log in and store chart
 * symbols through the backend's API before a test opens the main screen.
 */
package com.garvirix.prosignals

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.atomic.AtomicLong
import com.zenrevia.rgtslibrary.R as LibR

/** Drives the app as a user would: opens screens as the platform does, types, taps and waits. */
object Driver {
    /**
     * A getter, not a stored value: this object outlives a test, and each test gets its own
     * application.
     */
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Seeded from the clock so that numbers differ between runs, and shared by newMobile and
     * newEmail, so every call takes a fresh value. For example, a serial of 12345679 gives the
     * mobile "9" plus "012345679", which is always ten digits.
     */
    private val serial = AtomicLong(System.currentTimeMillis() % 100_000_000)

    /** A mobile number and e-mail id no other test uses. */
    fun newMobile() = "9" + (serial.incrementAndGet() % 1_000_000_000).toString().padStart(9, '0')
    fun newEmail() = "user${serial.incrementAndGet()}@mail.example"

    /** Opens a screen; one that finishes in onCreate is not started, as on a device. */
    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T {
        // setClass also changes the intent passed in, so openStarted's intent is fixed to the
        // class asked for. Only create runs here, because the rest of the lifecycle depends on
        // whether onCreate finished the screen.
        val controller = Robolectric.buildActivity(type, intent.setClass(app, type)).create()
        // Recorded before that check, so closeAll also destroys a screen that finished in
        // onCreate.
        controllers.add(controller)
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        // Runs the work the screen posted while it was starting.
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    /** Opens the screen the app asked the platform to start last. */
    fun <T : Activity> openStarted(type: Class<T>): T {
        // Reading the next started intent removes it from the queue; the asserts fail the test
        // when nothing was started or when another class was.
        val intent = shadowOf(app).nextStartedActivity
        assertTrue("nothing was started", intent != null)
        assertTrue("started ${intent.component?.className}", intent.component?.className == type.name)
        return open(type, intent)
    }

    /**
     * This also removes the intent it reads, and it returns null when nothing was started.
     */
    fun startedNext(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /** Waits for the activity to start a screen of the given type for a result, passing over others. */
    fun startedForResult(activity: Activity, type: Class<*>): org.robolectric.shadows.ShadowActivity.IntentForResult {
        // Each round of waitFor drains the activity's for-result queue. Entries of other classes
        // are dropped, and an empty queue ends the round, so the looper can run and the app can
        // start more.
        var found: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("${type.simpleName} to be started") {
            while (found == null) {
                val next = shadowOf(activity).nextStartedActivityForResult ?: break
                if (next.intent.component?.className == type.name) found = next
            }
            found != null
        }
        // Set by this point, because waitFor only returns once found holds a value and throws
        // otherwise.
        return found!!
    }

    /**
     * Lives as long as this object, so closeAll must clear it or a later test would tear down old
     * controllers.
     */
    private val controllers = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Closes every screen the test opened, as leaving the app does. */
    fun closeAll() {
        // Newest first, the reverse of the order they were opened; runCatching keeps one failing
        // teardown from stopping the rest.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
        ShadowLooper.idleMainLooper()
        // Glide lives on from test to test; each test starts with a new one, as a new process does.
        com.bumptech.glide.Glide.tearDown()
    }

    /**
     * Runs the main looper until the condition holds: the backend answers on other threads, and the
     * main looper's clock moves on with the real one, so that delayed work runs too.
     */
    fun waitFor(what: String = "condition", timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        // With the default 10000 ms, each round moves the looper 20 ms and sleeps 20 ms, so the
        // condition is checked about every 40 ms until ten seconds of real time have passed.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            // Checked before the deadline, so a condition that turns true in the last round still
            // passes.
            if (condition()) return
            // The failure text names the latest dialog and its message, which is often the error
            // the app showed.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; latest dialog: " +
                latestDialog()?.let { d -> "${d.javaClass.simpleName} showing=${d.isShowing} text=${d.findViewById<TextView>(LibR.id.textView_message)?.text}" })
            Thread.sleep(20)
        }
    }

    /**
     * Sets the text without running the looper; the tap that follows does that.
     */
    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    fun tap(activity: Activity, id: Int) = tap(activity.findViewById(id))
    fun tap(view: View) {
        view.performClick()
        // Lets the click's posted work run before the test looks at the screen.
        ShadowLooper.idleMainLooper()
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The chart tabs of a screen, and the one that shows a table's symbols. */
    fun chartTabs(host: androidx.fragment.app.FragmentActivity) = host.supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<com.garvirix.prosignals.fragments.LiveChartListChildFragment>()
    /**
     * single fails the test when no tab shows the table, or when more than one does. Only
     * top-level fragments and their direct children are searched.
     */
    fun chartTab(host: androidx.fragment.app.FragmentActivity, table: String) =
        chartTabs(host).single { it.requireArguments().getString("param_live_signals_table_name_bundle_key") == table }
    fun chartHeader(host: androidx.fragment.app.FragmentActivity, table: String) =
        chartTab(host, table).requireView().findViewById<TextView>(R.id.fragment_live_chart_tv_rating_of_signals).text.toString()

    /** The showing dialog whose view of the given id reads the text, among all dialogs shown. */
    fun showingDialog(id: Int, text: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        // The newest match wins, since lastOrNull walks the shown dialogs from the end.
        it.isShowing && it.findViewById<TextView>(id)?.text?.toString() == text
    }
    /**
     * Null when the latest dialog is closed or has no view of that id.
     */
    fun dialogText(id: Int = LibR.id.textView_message): String? =
        latestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(id)?.text?.toString()

    /** Waits for the library's alert dialog to show a message, and returns it. */
    fun awaitDialogMessage(): String {
        // Requiring the negative button as well keeps a dialog that only shows message text, such
        // as the loading one, from counting.
        waitFor("a dialog") { dialogText() != null && latestDialog()?.findViewById<View>(LibR.id.button_negative_lly) != null }
        return dialogText()!!
    }

    /** The rows a list shows, laid out as on a tall screen. */
    fun rows(list: androidx.recyclerview.widget.RecyclerView): List<View> {
        // An exact 1080 by 20000 px, so every row that fits in that height is bound and attached;
        // only attached children are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Picks the item at a position of a dialog's list, as a tap does. */
    fun pick(list: android.widget.ListView, position: Int) {
        // Builds a fresh row view from the adapter and fires the item click with the position as
        // its id, which is what the list's listener receives.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        ShadowLooper.idleMainLooper()
    }

    /** Delivers a push message to the app's messaging service. */
    fun push(vararg data: Pair<String, String>) {
        // A new service for each push, run only through onCreate; toMap keeps the last value of a
        // repeated key.
        val service = Robolectric.buildService(com.garvirix.prosignals.pushnotification.MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(com.google.firebase.messaging.RemoteMessage.Builder("sender").setData(data.toMap()).build())
        ShadowLooper.idleMainLooper()
    }

    /**
     * Each access creates a new API object from ApiClient's client.
     */
    val api: ApiInterface get() = ApiClient.getClient().create(ApiInterface::class.java)

    /** Logs in through the login screen, as a user does. */
    fun logIn(email: String, password: String): com.garvirix.prosignals.activity.LoginActivity {
        val login = open(com.garvirix.prosignals.activity.LoginActivity::class.java)
        type(login, R.id.activity_login_et_email_id, email)
        type(login, R.id.activity_login_et_password, password)
        // Returns without waiting; callers wait for the answer.
        tap(login, R.id.activity_login_tv_login)
        return login
    }

    /** A new user, registered and logged in: the session the main screen needs. */
    fun signedIn() {
        val (email, password) = register()
        logIn(email, password)
        // startedNext takes the started intent off the queue, so later checks of started screens
        // don't see the login's.
        waitFor("the login") { startedNext() != null }
    }

    /** A signed-in user with the chart symbols stored as the main screen stores them, and the disclaimer seen. */
    fun chartsStored() {
        signedIn()
        val prefs = com.garvirix.prosignals.utils.PreferenceUtils.getInstance(app)
        val db = DatabaseHelper(app)
        // A synchronous call with the stored token. It needs a successful answer with data,
        // because the !! stops the test otherwise.
        for (category in api.liveSignalsCategories("0", "Bearer ${prefs.token}").execute().body()!!.data!!) {
            db.insertCategoryLiveSignals(category.id, category.children)
        }
        // With these two flags set, the main screen neither loads the chart data again nor shows
        // the risk disclaimer, as the tests show.
        prefs.isLiveSignalDataFetched = true
        prefs.setIsSEBIMessageShown(true)
    }

    /** Opens the main screen and sets the plan-expiry dialog aside: pages 0 to 3 stay open. */
    fun mainScreen(): com.garvirix.prosignals.activity.MainActivity {
        val main = open(com.garvirix.prosignals.activity.MainActivity::class.java)
        waitFor("the expiry check") { dialogText()?.startsWith("Your Plan has been Expired") == true }
        // Dismissed rather than tapped, so neither of the dialog's button handlers runs.
        latestDialog()!!.dismiss()
        // The static flag that, in the tests, lets the bottom bar leave the Home page for an
        // expired user.
        com.garvirix.prosignals.activity.MainActivity.access = true
        return main
    }

    /** Makes the backend answer the API paths, or every path, with an HTTP error status, until the test ends. */
    fun serverAnswersErrors(vararg paths: String) = backend.BackendStandIn.failing.addAll(if (paths.isEmpty()) listOf("*") else paths.toList())

    /** Waits for the library's alert dialog, closes it and returns its message. */
    fun dismissDialogMessage(): String = awaitDialogMessage().also { latestDialog()!!.dismiss() }

    /** Turns the network off or on, and tells the app as the platform does. */
    fun setOnline(connected: Boolean) {
        val connectivity = shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java))
        // Mobile and Wi-Fi both get the same state, so a check of either type sees it.
        for (type in listOf(android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI)) {
            connectivity.setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                if (connected) android.net.NetworkInfo.DetailedState.CONNECTED else android.net.NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected))
        }
        // The broadcast lets receivers registered for connectivity changes react at once.
        app.sendBroadcast(Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
    }

    /** Registers a user with a verified mobile through the backend, as the sign-up screens do. */
    fun register(email: String = newEmail(), password: String = "secret123", mobile: String = newMobile()): Pair<String, String> {
        // Step one's answer isn't checked. Step two carries the result, and its message becomes
        // the failure text.
        api.signupStep1(mobile, null).execute()
        val reply = api.signupStep2("Asha Rao", email, "Pune", password, "", "device", mobile, null).execute().body()!!
        assertTrue(reply.message, !reply.error)
        return email to password
    }
}
