/*
 * Signs a user in with email and password against a Retrofit API, and also offers a password-reset
 * request, a link to account creation and a back exit. onCreate binds the views through initView,
 * starts an asynchronous fetch of the Firebase Messaging token into deviceID, builds the shared
 * loading dialog and wires the listeners, all before any click can reach onClick. onClick checks
 * the fields locally, shows the loading dialog and enqueues a call. On login success the callback
 * copies the returned user data into PreferenceUtils and opens either MainActivity or
 * SignUpActivity; otherwise it shows an alert. The toolbar arrow, the back button and system back
 * each set RESULT_OK before finishing.
 */
package com.garvirix.prosignals.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.ForgotPasswordResponse
import com.garvirix.prosignals.retrofit.model.LoginResponse
import com.garvirix.prosignals.utils.MyConstant
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Serves as its own click listener; onClick tells its views apart by comparing the clicked view
 * with the fields bound in initView.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var context: Context
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var toolbar: Toolbar
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var tvLogin: TextView
    private lateinit var backButton: FloatingActionButton
    private lateinit var edEmailId: EditText
    private lateinit var edPassword: EditText
    private lateinit var tvForgotPassword: TextView
    private lateinit var tvCreateNewAcc: TextView
    private lateinit var ivPasswordVisibility: ImageView
    /**
     * True while the password is shown as plain text. The eye-icon listener in onCreate flips it
     * and keeps the icon and the field's transformation method in step with it.
     */
    private var passVisibility = false
    /**
     * Built once in onCreate and reused by both the login and forgot-password requests, which each
     * set their own message before showing it.
     */
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Reassigned every time an alert is needed. It is only read right after being assigned,
     * because it stays uninitialized until the first alert is built.
     */
    private lateinit var mAlertDialog: MaterialAlertDialog
    /**
     * Sent with the login request and saved as the device token. The FCM token callback in
     * onCreate overwrites it, so a login made before that callback succeeds sends this initial
     * value.
     */
    private var deviceID = "12345"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Logs a screen_view event with a fixed screen name and class on every onCreate, including
        // recreation after a configuration change.
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "Login Screen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "LoginActivity")
        }
        // Must be set before PreferenceUtils.getInstance and the dialog builders below, which all
        // take this context.
        context = this
        // Must run before the toolbar and listener setup below, since those read lateinit view
        // fields.
        initView()

        setSupportActionBar(toolbar)
        // setSupportActionBar on the line above is what makes supportActionBar non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_back_arraow, null)
        supportActionBar!!.title = ""
        toolbar.setTitleTextColor(ResourcesCompat.getColor(resources, R.color.colorBlack, null))
        // The toolbar's up arrow acts like the back controls: it reports RESULT_OK with an empty
        // intent and closes the screen.
        toolbar.setNavigationOnClickListener {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

        // The token arrives asynchronously. A failed task returns early and leaves deviceID at its
        // current value.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(
            OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                deviceID = task.result
            })

        preferenceUtils = PreferenceUtils.getInstance(context)
        // Only the title is fixed here; the message is set at each use.
        mLoadingDialog = LoadingDialog.Builder(context)
            .setTitle("Please Wait...")
            .build()

        // All four views route through onClick; the password-visibility icon gets its own lambda
        // below.
        tvLogin.setOnClickListener(this)
        backButton.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        tvCreateNewAcc.setOnClickListener(this)
        // When the stored flag marks that this account logged in on another device, a
        // non-cancelable notice is shown. Pressing OK clears the flag so the notice does not
        // return on the next visit.
        if (preferenceUtils.isNewDeviceLogIn!!) {
            mAlertDialog = MaterialAlertDialog.Builder(context)
                .setMessage("You have Log in to other device")
                .setCancelable(false)
                .setNegativeButton("OK") { dialogInterface, i ->
                    dialogInterface.dismiss()
                    preferenceUtils.isNewDeviceLogIn = false
                }
                .build()
            mAlertDialog.show()
        }

        // Each tap flips between masked and plain text. Example: with passVisibility false, a tap
        // sets it to true, shows the ic_invisible icon and removes masking.
        ivPasswordVisibility.setOnClickListener {
            if (passVisibility) {
                passVisibility = false
                ivPasswordVisibility.setImageResource(R.drawable.ic_visibility)
                // A PasswordTransformationMethod masks the characters; the null on the other
                // branch shows them as typed.
                edPassword.transformationMethod = PasswordTransformationMethod()
            } else {
                passVisibility = true
                ivPasswordVisibility.setImageResource(R.drawable.ic_invisible)
                edPassword.transformationMethod = null
            }

        }
    }

    override fun onClick(v: View) {
        if (v == tvLogin) {
            // Connectivity is checked first, so with no connection the fields are not checked and
            // only the internet dialog appears.
            if (Utility.isInternetAvailable(this)) {
                if (edEmailId.text.toString().trim { it <= ' ' } == "") {
                    Toast.makeText(this, getString(R.string.login_page_et_email_toast_msg), Toast.LENGTH_SHORT).show()
                    return
                }
                // The same trimmed email is checked here and is what gets sent to the server.
                if (!Utility.emailValidator(edEmailId.text.toString().trim { it <= ' ' })) {
                    Toast.makeText(this, getString(R.string.login_page_et_email_invalid_toast_msg), Toast.LENGTH_SHORT).show()
                    return
                }

                if (edPassword.text.toString().trim { it <= ' ' } == "") {
                    Toast.makeText(this, getString(R.string.login_page_et_password_toast_msg), Toast.LENGTH_SHORT).show()
                    return
                }
                // Length is measured after trimming. For example, "  abc12 " trims to "abc12",
                // which has 5 characters and is rejected; the trimmed form is also what is sent.
                if (edPassword.text.toString().trim { it <= ' ' }.length < 6) {
                    Toast.makeText(this, getString(R.string.login_page_et_password_short_toast_msg), Toast.LENGTH_SHORT).show()
                    return
                }
                mLoadingDialog.setMessage("Logging in, please wait...")
                mLoadingDialog.show()
                // The safe calls skip the request entirely if ApiClient.getClient() returns null.
                val apiInterface: ApiInterface? =
                    ApiClient.getClient()?.create(ApiInterface::class.java)
                val userLoginCall: Call<LoginResponse>? = apiInterface?.userLogin(
                    edEmailId.text.toString().trim { it <= ' ' },
                    edPassword.text.toString().trim { it <= ' ' },
                    deviceID
                )
                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // onResponse and onFailure on the main thread, so the dialogs can be touched
                // directly.
                userLoginCall?.enqueue(object : Callback<LoginResponse?> {
                    override fun onResponse(
                        call: Call<LoginResponse?>,
                        response: Response<LoginResponse?>
                    ) {
                        // body() is null for non-2xx statuses or an empty body. Wrapping the
                        // response in HttpException sends those cases down the same onFailure path
                        // as network errors.
                        val userResponse: LoginResponse = response.body() ?: return onFailure(call, HttpException(response))
                        // A false error flag means the credentials were accepted; the branch
                        // copies the returned user data into preferences before choosing the next
                        // screen.
                        if (!userResponse.error) {
                            preferenceUtils.token = userResponse.token
                            preferenceUtils.userID = userResponse.data?.uid
                            preferenceUtils.email = userResponse.data?.email
                            preferenceUtils.mobile = userResponse.data?.mobile
                            preferenceUtils.city = userResponse.data?.city
                            preferenceUtils.status = userResponse.data?.status
                            // Only the name is trimmed before it is stored.
                            preferenceUtils.userName = userResponse.data?.name!!.trim()
                            preferenceUtils.segmentNSE =
                                userResponse.data?.segment_nse
                            preferenceUtils.segmentFONSE =
                                userResponse.data?.segment_fonse
                            preferenceUtils.segmentNSECD =
                                userResponse.data?.segment_nsecd
                            preferenceUtils.segmentMCX =
                                userResponse.data?.segment_mcx
                            preferenceUtils.segmentNCDEX =
                                userResponse.data?.segment_ncdex
                            preferenceUtils.expiryDate =
                                userResponse.data?.expirydate
                            preferenceUtils.sessionID =
                                userResponse.data?.session_id
                            preferenceUtils.resetKey =
                                userResponse.data?.resetkey
                            preferenceUtils.lastLogin =
                                userResponse.data?.lastlogin
                            preferenceUtils.mobileVerified =
                                userResponse.data?.mobile_verified
                            preferenceUtils.emailVerified =
                                userResponse.data?.email_verified
                            preferenceUtils.dateRegistered =
                                userResponse.data?.dateregistered
                            preferenceUtils.emailVerificationCode =
                                userResponse.data?.email_verification_code
                            preferenceUtils.subscription =
                                userResponse.data?.subscription
                            preferenceUtils.ref = userResponse.data?.ref
                            preferenceUtils.refCommPercent =
                                userResponse.data?.refcommpercent
                            preferenceUtils.did = userResponse.data?.did
                            preferenceUtils.setMyReferralCode(
                                userResponse.data?.ref_unique_id)
                            // Stores whatever deviceID holds when the response arrives, which is
                            // the FCM token if the fetch in onCreate has completed by then.
                            preferenceUtils.deviceToken = deviceID
                            // The topic subscription result is only logged and does not affect
                            // navigation.
                            Firebase.messaging.subscribeToTopic(MyConstant.FIREBASE_BASIC_TOPIC)
                                .addOnCompleteListener(OnCompleteListener { task ->
                                    Log.e("TAG", if(!task.isSuccessful) "Subscribe failed" else "Subscribed")
                                })
                            // Decides where login leads. An empty mobile, or mobile_verified equal
                            // to "0", falls through to SignUpActivity. Example: mobile
                            // "9876543210" with mobile_verified "1" goes to MainActivity. A null
                            // mobile or null mobile_verified passes these != checks.
                            if (userResponse.data?.mobile != "") {
                                if (userResponse.data?.mobile_verified != "0") {
                                    // The logged-in flag is set only on this branch; the
                                    // SignUpActivity route leaves it untouched.
                                    preferenceUtils.isUserLogIn = true
                                    // Status "2" shows a non-cancelable notice first. On confirm,
                                    // the stored status is changed to "1" locally and MainActivity
                                    // opens.
                                    if (userResponse.data?.status == "2") {
                                        mAlertDialog = MaterialAlertDialog.Builder(this@LoginActivity)
                                            .setTitle("Account Deletion Reconsidered")
                                            .setMessage("Great news!\n\nYou've successfully reconsidered and logged in to your account. Your account deletion process has been canceled.\n\nYour data is safe and will remain intact.")
                                            .setCancelable(false)
                                            .setPositiveButton("I Understand") { dialogInterface, i ->
                                                dialogInterface.dismiss()
                                                preferenceUtils.status = "1"
                                                val i = Intent(this@LoginActivity, MainActivity::class.java)
                                                // These flags clear the existing task, so
                                                // LoginActivity and earlier screens are gone and
                                                // back from MainActivity does not return here.
                                                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                startActivity(i)
                                                finish()
                                            }
                                            .build()
                                        mAlertDialog.show()
                                        // Dismissed here because the return below skips the shared
                                        // dismissal at the end of onResponse.
                                        mLoadingDialog.dismiss()
                                        return
                                    }
                                    val i = Intent(this@LoginActivity, MainActivity::class.java)
                                    i.flags =
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(i)
                                    finish()
                                    // Same early dismissal as the status-"2" path, since return
                                    // skips the final dismiss.
                                    mLoadingDialog.dismiss()
                                    return
                                }
                            }
                            // This activity is not finished here, so back from SignUpActivity
                            // returns to this screen.
                            val i = Intent(
                                this@LoginActivity,
                                SignUpActivity::class.java
                            )
                            // The email comes from the input field, not the response. A null
                            // mobile is passed as the text "null", because toString on a null
                            // reference yields that.
                            i.putExtra("email_id", edEmailId.text.toString().trim { it <= ' ' })
                            i.putExtra(
                                "mobile_number",
                                userResponse.data?.mobile.toString().trim { it <= ' ' }
                            )
                            startActivity(i)
                        } else {
                            // With the error flag set, the server's message is shown in a
                            // cancelable alert.
                            mAlertDialog = MaterialAlertDialog.Builder(this@LoginActivity)
                                .setMessage(userResponse.message!!)
                                .setCancelable(true)
                                .setNegativeButton("OK") { dialogInterface, i ->
                                    dialogInterface.dismiss()
                                }
                                .build()
                            mAlertDialog.show()
                        }
                        // Reached by both the SignUpActivity route and the server-error route; the
                        // MainActivity routes dismissed earlier and returned.
                        mLoadingDialog.dismiss()
                    }

                    // Reached when no response could be obtained or parsed, or on an HTTP error
                    // status. The dialog is dismissed first so the alert is not shown beneath it.
                    override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                        mLoadingDialog.dismiss()
                        mAlertDialog = MaterialAlertDialog.Builder(this@LoginActivity)
                            .setMessage("Failed to Logging in, try again.")
                            .setCancelable(true)
                            .setNegativeButton("OK") { dialogInterface, i ->
                                dialogInterface.dismiss()
                            }
                            .build()
                        mAlertDialog.show()
                    }
                })
            } else {
                // Without a connection, neither request is attempted.
                Utility.showInternetCheckDialog(this)
            }
        } else if (v == tvForgotPassword) {
            // Password reset needs only a valid email; the password field is ignored.
            if (Utility.isInternetAvailable(this)) {
                if (edEmailId.text.toString().trim { it <= ' ' } == "") {
                    Toast.makeText(this, getString(R.string.login_page_et_email_toast_msg), Toast.LENGTH_SHORT).show()
                    return
                }
                if (!Utility.emailValidator(edEmailId.text.toString().trim { it <= ' ' })) {
                    Toast.makeText(this, getString(R.string.login_page_et_email_invalid_toast_msg), Toast.LENGTH_SHORT).show()
                    return
                }

                mLoadingDialog.setMessage("Checking information")
                mLoadingDialog.show()
                val apiInterface: ApiInterface? =
                    ApiClient.getClient()?.create(ApiInterface::class.java)
                val forgotPasswordCall: Call<ForgotPasswordResponse>? =
                    apiInterface?.forgotPassword(edEmailId.text.toString().trim { it <= ' ' })
                forgotPasswordCall?.enqueue(object : Callback<ForgotPasswordResponse?> {
                    override fun onResponse(
                        call: Call<ForgotPasswordResponse?>,
                        response: Response<ForgotPasswordResponse?>
                    ) {
                        // A null body goes to onFailure, which does its own dismissal. That is why
                        // the dismissal here comes after the null check.
                        val forgotPasswordResponse: ForgotPasswordResponse = response.body() ?: return onFailure(call, HttpException(response))
                        mLoadingDialog.dismiss()

                        // Both outcomes show the server's message; only the button type differs,
                        // positive on success and negative on error.
                        if (!forgotPasswordResponse.error) {
                            mAlertDialog =
                                MaterialAlertDialog.Builder(this@LoginActivity)
                                    .setMessage(forgotPasswordResponse.message!!)
                                    .setCancelable(true)
                                    .setPositiveButton("OK") { dialogInterface, i ->
                                        dialogInterface.dismiss()
                                    }
                                    .build()
                            mAlertDialog.show()
                        } else {
                            mAlertDialog =
                                MaterialAlertDialog.Builder(this@LoginActivity)
                                    .setMessage(forgotPasswordResponse.message!!)
                                    .setCancelable(true)
                                    .setNegativeButton("OK") { dialogInterface, i ->
                                        dialogInterface.dismiss()
                                    }
                                    .build()
                            mAlertDialog.show()
                        }
                    }

                    // Covers network errors, unparsable responses and HTTP error statuses passed
                    // in from onResponse.
                    override fun onFailure(call: Call<ForgotPasswordResponse?>, t: Throwable) {
                        mLoadingDialog.dismiss()
                        mAlertDialog = MaterialAlertDialog.Builder(this@LoginActivity)
                            .setMessage("Reset password Failed, try again.")
                            .setCancelable(true)
                            .setNegativeButton("OK") { dialogInterface, i ->
                                dialogInterface.dismiss()
                            }
                            .build()
                        mAlertDialog.show()
                    }
                })
            } else {
                Utility.showInternetCheckDialog(this)
            }
        } else if (v == tvCreateNewAcc) {
            // Account creation starts in OTPCreatorActivity in a cleared task. This screen
            // finishes without setting a result.
            startActivity(
                Intent(
                    this,
                    OTPCreatorActivity::class.java
                ).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            )
            finish()
        } else if (v == backButton) {
            // Same exit as the toolbar arrow and system back: RESULT_OK with an empty intent.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    /**
     * System back does not rely on the default handling; it sets RESULT_OK with an empty intent
     * before finishing, like the other two back controls.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Called once from onCreate before any view field is read. Each ID must exist in
     * activity_login for the matching lateinit field to be usable.
     */
    private fun initView() {
        toolbar = findViewById(R.id.activity_login_toolbar)
        tvLogin = findViewById(R.id.activity_login_tv_login)
        edEmailId = findViewById(R.id.activity_login_et_email_id)
        edPassword = findViewById(R.id.activity_login_et_password)
        tvForgotPassword = findViewById(R.id.activity_login_tv_forgot_password)
        tvCreateNewAcc = findViewById(R.id.activity_login_tv_create_new_account)
        ivPasswordVisibility = findViewById(R.id.activity_login_iv_password_visibility)
        backButton = findViewById(R.id.activity_login_action_btn_back_arrow)
    }
}
