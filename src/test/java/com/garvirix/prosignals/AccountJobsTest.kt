/*
 * Drives the account screens end to end under Robolectric. Each test opens an activity through
 * Driver, types into its views and taps them, then checks the resulting toast, dialog message,
 * next started activity or stored preferences. Driver can also register accounts and call the
 * backend API directly. A test uses this to set up server-side state before it touches the UI,
 * such as an existing mobile, a pending deletion or a server that only answers errors. Preferences
 * are read through the prefs getter each time, so values the app wrote while a screen ran are
 * always seen.
 */
package com.garvirix.prosignals

import android.view.View
import android.widget.TextView
import backend.Accounts
import com.garvirix.prosignals.Driver.awaitDialogMessage
import com.garvirix.prosignals.Driver.open
import com.garvirix.prosignals.Driver.openStarted
import com.garvirix.prosignals.Driver.tap
import com.garvirix.prosignals.Driver.type
import com.garvirix.prosignals.Driver.waitFor
import com.garvirix.prosignals.activity.*
import com.garvirix.prosignals.fragments.HomeFragment
import com.garvirix.prosignals.model.WatchlistDetailsModel
import com.garvirix.prosignals.pushnotification.MyFirebaseMessagingService
import com.garvirix.prosignals.utils.PreferenceUtils
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import com.zenrevia.rgtslibrary.R as LibR

/** Sign-up, OTP, login, profile, logout and account deletion, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * A getter rather than a stored value, so each read fetches the PreferenceUtils instance
     * afresh instead of one captured when the test object was built.
     */
    private val prefs get() = PreferenceUtils.getInstance(Driver.app)

    /**
     * Returns the text of the most recent toast. A step that shows no toast leaves the previous
     * text in place, so each check here follows a step expected to show a new message.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Runs after every test so screens and dialogs opened in one test are closed before the next
     * starts.
     */
    @org.junit.After
    fun closeScreens() = Driver.closeAll()

    /**
     * Its result is used as the login activity later, where the HTTP error test taps
     * forgot-password on it.
     */
    private fun logIn(email: String, password: String) = Driver.logIn(email, password)

    @Test
    fun getStartedLeadsToTheMobileNumberStepWhichChecksTheNumber() {
        val launch = open(LaunchActivity::class.java)
        // Get Started only requests the next activity; openStarted then builds the activity that
        // the launch screen asked for.
        tap(launch, R.id.activity_launch_get_start)
        val creator = openStarted(OTPCreatorActivity::class.java)

        // No number is typed yet, so the empty-number toast is expected.
        tap(creator, R.id.activity_otp_creator_tv_send_otp)
        assertEquals(creator.getString(R.string.otp_creator_et_mobile_number_toast_msg), toast())
        // Five digits pass the empty check but trip the digit-count check.
        type(creator, R.id.activity_otp_creator_et_mobile_number, "98765")
        tap(creator, R.id.activity_otp_creator_tv_send_otp)
        assertEquals(creator.getString(R.string.otp_creator_et_mobile_number_digits_toast_msg), toast())

        // Registering the number first makes the server reject it, and the screen reports that in
        // a dialog rather than a toast.
        val registered = Driver.newMobile()
        Driver.register(mobile = registered)
        type(creator, R.id.activity_otp_creator_et_mobile_number, registered)
        tap(creator, R.id.activity_otp_creator_tv_send_otp)
        assertEquals("This mobile number is already registered, please login.", awaitDialogMessage())

        val mobile = Driver.newMobile()
        type(creator, R.id.activity_otp_creator_et_mobile_number, mobile)
        tap(creator, R.id.activity_otp_creator_tv_send_otp)
        // The OTP screen starts only after the server answers, so the test polls for a started
        // activity instead of asserting at once.
        waitFor("the OTP screen") { Driver.startedNext() != null }

        // The login link needs no network call, so its started activity is checked without
        // waiting.
        tap(creator, R.id.activity_otp_creator_tv_login)
        assertEquals(LoginActivity::class.java.name, Driver.startedNext())
    }

    @Test
    fun otpScreenChecksTheCodeSentToTheMobileAndResendsIt() {
        val mobile = Driver.newMobile()
        // Step one of sign-up is called directly so the server has issued an OTP for this mobile
        // before the screen opens.
        Driver.api.signupStep1(mobile, null).execute()
        val otpScreen = open(OTPVerificationActivity::class.java,
            android.content.Intent().putExtra("mobile_number", mobile))
        // Waits until an OTP is recorded for the number and the loading dialog has closed, so
        // later taps reach an idle screen.
        waitFor("the OTP") { Accounts.otpSentTo(mobile) != null && Driver.latestDialog()?.isShowing == false }
        val contact = otpScreen.findViewById<TextView>(R.id.activity_otp_verification_tv_contact)
        // The contact line only becomes visible once loading is done, so it is polled before its
        // text is checked.
        waitFor("the contact line") { contact.visibility == View.VISIBLE }
        assertTrue(contact.text.contains("support@company.example"))

        tap(otpScreen, R.id.activity_otp_verification_tv_verify)
        assertEquals(otpScreen.getString(R.string.otp_verification_et_enter_otp_number_toast_msg), toast())
        // Two digits fill the field only partly, which gives the incomplete-code toast rather than
        // the empty one.
        type(otpScreen, R.id.activity_otp_verification_et_mobile_number, "12")
        tap(otpScreen, R.id.activity_otp_verification_tv_verify)
        assertEquals(otpScreen.getString(R.string.otp_verification_et_complete_otp_number_toast_msg), toast())
        val sent = Accounts.otpSentTo(mobile)!!
        // Picks a code sure to differ from the one sent: if 1111 was sent, 2222 is typed,
        // otherwise 1111.
        type(otpScreen, R.id.activity_otp_verification_et_mobile_number, if (sent == "1111") "2222" else "1111")
        tap(otpScreen, R.id.activity_otp_verification_tv_verify)
        assertEquals("Invalid OTP. Please re-enter OTP.", awaitDialogMessage())

        // "Resend" works once its 30 second countdown is over.
        val resend = otpScreen.findViewById<TextView>(R.id.activity_otp_verification_tv_resend)
        assertFalse(resend.isEnabled)
        // Advancing the main looper 31 seconds, one past the countdown, lets the timer finish and
        // restore the resend label.
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(otpScreen.getString(R.string.otp_verification_tv_btn_resend_otp), resend.text.toString())
        tap(resend)
        // The test relies on the resent code differing from the first to know the new one has
        // arrived.
        waitFor("a new OTP") { Accounts.otpSentTo(mobile) != sent }
        waitFor("the OTP to reach the screen") { Driver.latestDialog()?.isShowing == false }
        // The field gets the newest code read back from the server's record for this mobile.
        type(otpScreen, R.id.activity_otp_verification_et_mobile_number, Accounts.otpSentTo(mobile)!!)
        tap(otpScreen, R.id.activity_otp_verification_tv_verify)
        // A correct code stores the mobile in preferences and starts the sign-up form.
        assertEquals(mobile, prefs.mobile)
        assertEquals(SignUpActivity::class.java.name, Driver.startedNext())
    }

    @Test
    fun signUpFormChecksEveryFieldThenCreatesTheSession() {
        val mobile = Driver.newMobile()
        Driver.api.signupStep1(mobile, null).execute()
        prefs.mobile = mobile
        val signUp = open(SignUpActivity::class.java)
        // Pairs of field id and text. The email and both passwords here are invalid on purpose and
        // are replaced further down.
        val fields = listOf(
            R.id.activity_sign_up_et_full_name to "Asha Rao", R.id.activity_sign_up_et_email_id to "asha",
            R.id.activity_sign_up_et_password to "secret 12", R.id.activity_sign_up_et_confirm_password to "secret 13",
            R.id.activity_sign_up_et_city to "Pune")
        // Taps sign-up and returns the latest toast text, which is the first failing check's
        // message.
        fun submit(): String? { tap(signUp, R.id.activity_sign_up_tv_sign_up); return toast() }
        fun text(id: Int) = signUp.getString(id)

        assertEquals(text(R.string.sign_up_et_full_name_toast_msg), submit())
        type(signUp, fields[0].first, fields[0].second)
        assertEquals(text(R.string.sign_up_et_email_toast_msg), submit())
        type(signUp, fields[1].first, fields[1].second)
        assertEquals(text(R.string.sign_up_et_email_invalid_toast_msg), submit())
        type(signUp, fields[1].first, "asha@mail.example")
        assertEquals(text(R.string.sign_up_et_password_toast_msg), submit())
        // Five characters trips the minimum-length check.
        type(signUp, fields[2].first, "short")
        assertEquals(text(R.string.sign_up_et_password_min_length_toast_msg), submit())
        type(signUp, fields[2].first, fields[2].second)
        assertEquals(text(R.string.sign_up_et_confirm_password_toast_msg), submit())
        type(signUp, fields[3].first, "short")
        assertEquals(text(R.string.sign_up_et_confirm_password_min_length_toast_msg), submit())
        // Both values contain a space, and the password's space check runs before the
        // confirmation's.
        type(signUp, fields[3].first, fields[3].second)
        assertEquals(text(R.string.sign_up_et_password_should_not_contain_space), submit())
        // Removing the space from the password moves the failure on to the confirmation's space
        // check.
        type(signUp, fields[2].first, "secret12")
        assertEquals(text(R.string.sign_up_et_confirm_password_should_not_contain_space), submit())
        // With no spaces left, secret12 against secret13 reaches the mismatch check.
        type(signUp, fields[3].first, "secret13")
        assertEquals(text(R.string.sign_up_et_password_and_confirm_password_is_not_match), submit())
        type(signUp, fields[3].first, "secret12")
        // Matching passwords leave the empty city as the last local check.
        assertEquals(text(R.string.sign_up_et_city_toast_msg), submit())
        type(signUp, fields[4].first, fields[4].second)

        // Only the email of a fresh registration is needed; because it already exists on the
        // server, the duplicate dialog appears.
        val (usedEmail, _) = Driver.register()
        type(signUp, fields[1].first, usedEmail)
        tap(signUp, R.id.activity_sign_up_tv_sign_up)
        assertEquals("This e-mail id is already registered, please login.", awaitDialogMessage())

        val email = Driver.newEmail()
        type(signUp, fields[1].first, email)
        tap(signUp, R.id.activity_sign_up_tv_sign_up)
        // Success starts the main screen and writes the session: login flag, email, name and a
        // non-empty token.
        waitFor("the main screen") { Driver.startedNext() == MainActivity::class.java.name }
        assertTrue(prefs.isUserLogIn!!)
        assertEquals(email, prefs.email)
        assertEquals("Asha Rao", prefs.userName)
        assertTrue(prefs.token!!.isNotEmpty())
    }

    @Test
    fun loginChecksTheFormAndThePasswordThenOpensTheMainScreen() {
        val login = open(LoginActivity::class.java)
        fun submit(): String? { tap(login, R.id.activity_login_tv_login); return toast() }
        assertEquals(login.getString(R.string.login_page_et_email_toast_msg), submit())
        type(login, R.id.activity_login_et_email_id, "asha")
        assertEquals(login.getString(R.string.login_page_et_email_invalid_toast_msg), submit())
        type(login, R.id.activity_login_et_email_id, "asha@mail.example")
        assertEquals(login.getString(R.string.login_page_et_password_toast_msg), submit())
        type(login, R.id.activity_login_et_password, "abc")
        assertEquals(login.getString(R.string.login_page_et_password_short_toast_msg), submit())

        val (email, password) = Driver.register()
        // A wrong password passes the local checks and is rejected by the server with a dialog
        // message.
        logIn(email, "wrong-password")
        assertEquals("Invalid e-mail id or password.", awaitDialogMessage())

        logIn(email, password)
        waitFor("the main screen") { Driver.startedNext() == MainActivity::class.java.name }
        assertTrue(prefs.isUserLogIn!!)
        assertEquals(email, prefs.email)

        // Started again with the stored session, the launcher opens the main screen.
        val main = open(MainActivity::class.java)
        // The main screen stays open and shows the live-chart title in its header.
        assertFalse(main.isFinishing)
        assertEquals(main.getString(R.string.activity_main_title_frag_live_chart),
            main.findViewById<TextView>(R.id.activity_main_header_tv_title_frag_name).text.toString())
    }

    @Test
    fun loginOfAnAccountPendingDeletionOrWithoutAVerifiedMobile() {
        val (email, password) = Driver.register()
        logIn(email, password)
        waitFor("the login") { Driver.startedNext() != null }
        // The deletion call uses the user id and token that the first login stored.
        Driver.api.deleteAccount(prefs.userID, "Bearer ${prefs.token}").execute()

        logIn(email, password)
        waitFor("the reconsidered dialog") { Driver.dialogText(LibR.id.textView_title) == "Account Deletion Reconsidered" }
        // While the reconsider dialog is showing, no activity has been started yet.
        assertNull(Driver.startedNext())
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_positive_lly))
        assertEquals(MainActivity::class.java.name, Driver.startedNext())
        assertEquals("1", prefs.status)

        // An account registered without a mobile number goes on to the sign-up form.
        val noMobile = Driver.newEmail()
        // The account is created through the API rather than the form, so it never passes the
        // mobile step.
        Driver.api.insertSignUpData("Ravi", noMobile, "Delhi", "secret123", "NSE", "", "device").execute()
        logIn(noMobile, "secret123")
        waitFor("the sign-up form") { Driver.startedNext() == SignUpActivity::class.java.name }
    }

    @Test
    fun profileShowsTheUserAndChangesThePassword() {
        val (email, password) = Driver.register()
        logIn(email, password)
        waitFor("the login") { Driver.startedNext() != null }
        val profile = open(UserProfileActivity::class.java)
        assertEquals(email, profile.findViewById<TextView>(R.id.activity_user_profile_tv_email_id).text.toString())
        assertEquals("Pune", profile.findViewById<TextView>(R.id.activity_user_profile_tv_city).text.toString())

        // Opens the dialog afresh, fills and submits it. It returns the dialog's inline error if
        // the dialog stayed open, or null if it closed, in which case the server's answer comes as
        // a separate dialog message.
        fun change(current: String, new: String, confirm: String): String? {
            tap(profile, R.id.activity_user_profile_tv_edit_password)
            val dialog = Driver.latestDialog()!!
            dialog.findViewById<android.widget.EditText>(R.id.activity_user_profile_dialog_password_et_current_password).setText(current)
            dialog.findViewById<android.widget.EditText>(R.id.activity_user_profile_dialog_password_et_new_password).setText(new)
            dialog.findViewById<android.widget.EditText>(R.id.activity_user_profile_dialog_password_et_confirm_new_password).setText(confirm)
            tap(dialog.findViewById(R.id.activity_user_profile_dialog_password_btn_change_lly))
            val error = dialog.findViewById<TextView>(R.id.activity_user_profile_dialog_password_tv_error_msg)
            return if (dialog.isShowing) error.text.toString() else null
        }
        assertEquals("New password must be more than 8 character.", change(password, "short", "short"))
        assertEquals("New password doesn't match with confirm password", change(password, "newsecret1", "newsecret2"))
        // A wrong current password passes the local checks, so the dialog closes and the server's
        // rejection appears as a message.
        assertNull(change("wrong-password", "newsecret1", "newsecret1"))
        assertEquals("Your current password is wrong.", awaitDialogMessage())
        assertNull(change(password, "newsecret1", "newsecret1"))
        assertEquals("Your password has been changed.", awaitDialogMessage())
        // Logging in through the API with the new password shows the change reached the server;
        // error false means success.
        assertTrue(Driver.api.userLogin(email, "newsecret1", "device").execute().body()!!.error.not())
    }

    @Test
    fun anHttpErrorStatusShowsTheFailureMessage() {
        val (email, password) = Driver.register()
        // A successful login comes first so a session exists for the profile and history screens
        // later.
        logIn(email, password)
        waitFor("the login") { Driver.startedNext() != null }
        Driver.serverAnswersErrors()
        val failure = Driver::dismissDialogMessage

        val login = logIn(email, password)
        assertEquals("Failed to Logging in, try again.", failure())
        tap(login, R.id.activity_login_tv_forgot_password)
        assertEquals("Reset password Failed, try again.", failure())

        val creator = open(OTPCreatorActivity::class.java)
        type(creator, R.id.activity_otp_creator_et_mobile_number, Driver.newMobile())
        tap(creator, R.id.activity_otp_creator_tv_send_otp)
        assertEquals("Failed to verify, please try again.", failure())
        // Opening the OTP screen requests an OTP at once, so its failure appears without any tap.
        open(OTPVerificationActivity::class.java, android.content.Intent().putExtra("mobile_number", Driver.newMobile()))
        assertEquals("OTP Verification failed, please try again.", failure())

        val signUp = open(SignUpActivity::class.java)
        for ((id, text) in listOf(R.id.activity_sign_up_et_full_name to "Asha Rao", R.id.activity_sign_up_et_email_id to Driver.newEmail(),
                R.id.activity_sign_up_et_password to "secret12", R.id.activity_sign_up_et_confirm_password to "secret12",
                R.id.activity_sign_up_et_city to "Pune")) type(signUp, id, text)
        // All fields are valid, so the tap reaches the server and fails there.
        tap(signUp, R.id.activity_sign_up_tv_sign_up)
        assertEquals("Failed to Sign Up, Something went wrong", failure())

        val profile = open(UserProfileActivity::class.java)
        tap(profile, R.id.activity_user_profile_tv_edit_password)
        val dialog = Driver.latestDialog()!!
        // All three fields get the same ten-character value, which passes the local checks so the
        // request is sent.
        for (id in listOf(R.id.activity_user_profile_dialog_password_et_current_password, R.id.activity_user_profile_dialog_password_et_new_password,
                R.id.activity_user_profile_dialog_password_et_confirm_new_password)) dialog.findViewById<android.widget.EditText>(id).setText("newsecret1")
        tap(dialog.findViewById(R.id.activity_user_profile_dialog_password_btn_change_lly))
        assertEquals("Failed, Something went wrong", failure())
        tap(profile, R.id.activity_user_profile_tv_delete_account)
        // As elsewhere in these tests, the negative button is the one that goes ahead with the
        // action.
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        assertEquals("Failed, Something went wrong", failure())
        // A failed deletion keeps the user logged in.
        assertTrue(prefs.isUserLogIn!!)

        open(PaymentHistoryActivity::class.java)
        assertEquals("Failed to load history, please try again.", failure())
    }

    /**
     * Signs in and stores one watchlist before opening the main screen, so assertLoggedOut can
     * check that the exit emptied the watchlist table.
     */
    private fun loggedInMain(): MainActivity {
        Driver.signedIn()
        DatabaseHelper(Driver.app).insertMarketWatchlist(arrayListOf(WatchlistDetailsModel().apply { mwName = "Default"; mwID = "1" }))
        return open(MainActivity::class.java)
    }

    /**
     * Logged out means the login flag is false, the token is an empty string and no watchlists are
     * stored.
     */
    private fun assertLoggedOut() {
        assertFalse(prefs.isUserLogIn!!)
        assertEquals("", prefs.token)
        assertTrue(DatabaseHelper(Driver.app).getMarketWatchlist().isEmpty())
    }

    @Test
    fun logoutAndAccountDeletionWipeTheSessionAndOpenLogin() {
        val main = loggedInMain()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
        // Kept so the old token can be tried against the server after logout.
        val token = prefs.token
        tap(home.findViewById(R.id.frag_home_logout_lly))
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        waitFor("the login screen") { Driver.startedNext() == LoginActivity::class.java.name }
        assertLoggedOut()
        // Reusing the old token with setLogout reports an error, so the session ended on the
        // server too.
        assertTrue(Driver.api.setLogout("1", "Bearer $token").execute().body()!!.error)

        val home2 = loggedInMain().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
        tap(home2.findViewById(R.id.frag_home_delete_account_lly))
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        // The deletion answer is a dialog whose message starts with the fixed text; its positive
        // button then starts login.
        waitFor("the deletion answer") { Driver.dialogText()?.startsWith("Your account will be deleted") == true }
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_positive_lly))
        assertEquals(LoginActivity::class.java.name, Driver.startedNext())
        assertLoggedOut()

        loggedInMain()
        val profile = open(UserProfileActivity::class.java)
        tap(profile, R.id.activity_user_profile_tv_delete_account)
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        waitFor("the deletion answer") { Driver.dialogText()?.startsWith("Your account will be deleted") == true }
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_positive_lly))
        assertEquals(LoginActivity::class.java.name, Driver.startedNext())
        assertLoggedOut()
    }

    @Test
    fun loginOnAnotherDeviceLogsThisOneOut() {
        loggedInMain()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender").addData("notification_type", "2").build())
        // The push is handled through the main looper, which is drained before the session is
        // checked.
        ShadowLooper.idleMainLooper()
        assertLoggedOut()
        val login = openStarted(LoginActivity::class.java)
        assertTrue(prefs.isNewDeviceLogIn!!)
        // Accepts either a dialog or a toast carrying the message.
        waitFor("the message") { Driver.dialogText() == "You have Log in to other device" || ShadowToast.getTextOfLatestToast() == "You have Log in to other device" }
        assertFalse(login.isFinishing)
    }
}
