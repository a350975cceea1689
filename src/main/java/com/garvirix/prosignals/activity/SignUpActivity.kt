/*
 * Runs the sign-up screen: it checks the entered name, e-mail, password, confirmation and city in
 * a fixed order, then sends them through Retrofit's signupStep2 call with the device's messaging
 * token, the stored mobile number and any referral code from the launching intent. onCreate must
 * bind the views and build the loading dialog before any tap, because onClick and the callbacks
 * use those lateinit fields. On success the returned profile is copied into PreferenceUtils, the
 * user is marked logged in, a messaging topic is subscribed and MainActivity replaces the task. A
 * server-reported error shows the server's message; network, parsing or HTTP failures show a
 * generic alert.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.SignUpResponse
import com.garvirix.prosignals.utils.MyConstant
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SignUpActivity : AppCompatActivity(), View.OnClickListener {

    // Declare view objects
    private lateinit var tvSignUp: TextView
    private lateinit var tvLogin: TextView
    private lateinit var etFullName: EditText
    private lateinit var etEmailId: EditText
    private lateinit var etCity: EditText
    private lateinit var etPassword: EditText
    private lateinit var ivPasswordVisibility: ImageView
    private lateinit var etCnfPassword: EditText
    private lateinit var nseMCXRadioGroup: RadioGroup
    /**
     * True while the password field shows plain text; the eye icon's click listener flips it and
     * swaps the icon and masking together.
     */
    private var passVisibility: Boolean = false

    // Set SignUp variables
    private lateinit var fullname: String
    private lateinit var email: String
    private lateinit var password: String
    private lateinit var city: String
    private var segment: String = "BOTH"
    private lateinit var radioButton: RadioButton
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    // Dialog Variables
    private lateinit var mAlertDialog: MaterialAlertDialog
    private lateinit var mLoadingDialog: LoadingDialog

    /**
     * Set to this activity in onCreate and used for toasts, the preference helper and the loading
     * dialog.
     */
    private lateinit var context: Context

    // Referral code passed in the launching intent
    private var referralCodeFrom: String? = null

    // Get notification token id from firebase
    private var deviceID: String = "12345"

    /**
     * Fetched in onCreate; it supplies the stored mobile number for the request and receives the
     * whole profile when sign-up succeeds.
     */
    private lateinit var preferenceUtils: PreferenceUtils
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because findViewById finds nothing until the
        // content view exists.
        setContentView(R.layout.activity_signup)

        //Initialize Logging
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, "SignUp Screen")
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SignupActivity")
            }
        )
        context = this

        // Binds every lateinit view; the listeners attached below would throw
        // UninitializedPropertyAccessException if this ran later.
        initView()

        // Null when the intent carries no such extra; it is passed to the request unchanged, null
        // included.
        referralCodeFrom = intent.getStringExtra("REFERENCE_CODE_FROM")

        // The token arrives asynchronously, so a tap on sign-up before this completes, or after it
        // fails, sends deviceID's initial value, which is also what gets saved as the device
        // token.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            deviceID = task.result
        }

        // Initialize preference utils
        preferenceUtils = PreferenceUtils.getInstance(context)
        // Initialize loading dialog
        mLoadingDialog = LoadingDialog.Builder(context).setTitle("Please wait...").build()

        // Maps the checked button's id to segment, e.g. checking the MCX button sets segment to
        // "MCX"; an id outside the three leaves segment unchanged.
        nseMCXRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            radioButton = group.findViewById(checkedId)
            when (checkedId) {
                R.id.activity_sign_up_rb_nse -> {
                    segment = "NSE"
                }
                R.id.activity_sign_up_rb_mcx -> {
                    segment = "MCX"
                }
                R.id.activity_sign_up_rb_both -> {
                    segment = "BOTH"
                }
            }
        }
        tvSignUp.setOnClickListener(this)
        tvLogin.setOnClickListener(this)
        // A null transformation method shows the password as typed, and a new
        // PasswordTransformationMethod masks it again; only etPassword is toggled, so the confirm
        // field stays masked.
        ivPasswordVisibility.setOnClickListener {
            if (passVisibility) {
                passVisibility = false
                ivPasswordVisibility.setImageResource(R.drawable.ic_visibility)
                etPassword.transformationMethod = PasswordTransformationMethod()
            } else {
                passVisibility = true
                ivPasswordVisibility.setImageResource(R.drawable.ic_invisible)
                etPassword.transformationMethod = null
            }
        }

    }

    private fun initView() {
        tvSignUp = findViewById(R.id.activity_sign_up_tv_sign_up)
        tvLogin = findViewById(R.id.activity_sign_up_tv_login)
        etFullName = findViewById(R.id.activity_sign_up_et_full_name)
        etEmailId = findViewById(R.id.activity_sign_up_et_email_id)
        etPassword = findViewById(R.id.activity_sign_up_et_password)
        ivPasswordVisibility = findViewById(R.id.activity_sign_up_iv_password_visibility)
        etCnfPassword = findViewById(R.id.activity_sign_up_et_confirm_password)
        etCity = findViewById(R.id.activity_sign_up_et_city)
        nseMCXRadioGroup = findViewById(R.id.activity_sign_up_rg_nse_mcx)
    }

    /**
     * Dispatches by comparing the clicked view with the two text views; any other view falls
     * through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            tvSignUp -> {

                //Check internet available or not
                if (!Utility.isInternetAvailable(this)) {
                    Utility.showInternetCheckDialog(this)
                    return
                }
                // Check full name is empty or not
                if (etFullName.text.toString().trim() == "") {
                    Toast.makeText(
                        context, getString(R.string.sign_up_et_full_name_toast_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Check email is empty or not
                if (etEmailId.text.toString() == "") {
                    Toast.makeText(
                        context, getString(R.string.sign_up_et_email_toast_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Email is valid or not
                if (!Utility.emailValidator(etEmailId.text.toString().trim())) {
                    Toast.makeText(
                        context, getString(R.string.sign_up_et_email_invalid_toast_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Check password is empty or not
                if (etPassword.text.toString() == "") {
                    Toast.makeText(
                        context,
                        getString(R.string.sign_up_et_password_toast_msg), Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Checks password is less than 8 characters or not
                if (etPassword.length() < 8) {
                    Toast.makeText(
                        context,
                        getString(R.string.sign_up_et_password_min_length_toast_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Check confirm password is empty or not
                if (etCnfPassword.text.toString() == "") {
                    Toast.makeText(
                        context,
                        getString(R.string.sign_up_et_confirm_password_toast_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Checks confirm password is less than 8 characters or not
                if (etCnfPassword.length() < 8) {
                    Toast.makeText(
                        context,
                        getString(R.string.sign_up_et_confirm_password_min_length_toast_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Checks password contain space or not
                if (etPassword.text.toString().contains(" ")) {
                    Toast.makeText(
                        context,
                        getString(R.string.sign_up_et_password_should_not_contain_space),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Checks confirm password contain space or not
                if (etCnfPassword.text.toString().contains(" ")) {
                    Toast.makeText(
                        context,
                        getString(R.string.sign_up_et_confirm_password_should_not_contain_space),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Checks password and confirm password is match or not
                if (etPassword.text.toString().trim() != etCnfPassword.text.toString().trim()) {
                    Toast.makeText(
                        context,
                        getString(R.string.sign_up_et_password_and_confirm_password_is_not_match),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Checks city field is not empty
                if (etCity.text.toString() == "") {
                    Toast.makeText(
                        context, getString(R.string.sign_up_et_city_toast_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Sent as typed, but for the e-mail id, which is trimmed as its checks were.
                fullname = etFullName.text.toString()
                email = etEmailId.text.toString().trim()
                password = etPassword.text.toString()
                city = etCity.text.toString()

                // Show loading dialog
                mLoadingDialog.setMessage("Checking information")
                // The dialog is shown before the request is queued and stays up until a callback
                // dismisses it.
                mLoadingDialog.show()
                // The ?. chain means that when getClient() returns null, no call is created and
                // enqueue below is skipped.
                val apiInterface = ApiClient.getClient()?.create(ApiInterface::class.java)

                // Arguments are positional, so their order (name, e-mail, city, password, "1",
                // device token, stored mobile, referral code) must match the ApiInterface
                // declaration.
                val call = apiInterface?.signupStep2(
                    fullname,
                    email,
                    city,
                    password,
                    "1",
                    deviceID,
                    preferenceUtils.mobile,
                    referralCodeFrom
                )

                //Api call to register the user
                call?.enqueue(object : Callback<SignUpResponse?> {
                    // Retrofit delivers HTTP error statuses here too, not to onFailure; body() is
                    // null for those, and they are handed on to onFailure.
                    override fun onResponse(
                        call: Call<SignUpResponse?>,
                        response: Response<SignUpResponse?>
                    ) {
                        // onFailure returns Unit, which lets it serve as this function's return
                        // value; a null body is wrapped in HttpException so the failure path
                        // dismisses the dialog and shows the generic alert.
                        val mResponse = response.body() ?: return onFailure(call, HttpException(response))
                        mLoadingDialog.dismiss()

                        // The response's error flag decides the branch: false stores the profile
                        // and navigates, true shows the server's message.
                        if (!mResponse.error) {
                            // Each profile field is copied through ?., so a null data object
                            // stores nulls for those fields.
                            preferenceUtils.token = mResponse.token
                            preferenceUtils.userID = mResponse.data?.uid
                            preferenceUtils.email = mResponse.data?.email
                            preferenceUtils.mobile = mResponse.data?.mobile
                            preferenceUtils.city = mResponse.data?.city
                            preferenceUtils.status = mResponse.data?.status
                            preferenceUtils.userName = mResponse.data?.name!!.trim()
                            preferenceUtils.segmentNSE = mResponse.data?.segment_nse
                            preferenceUtils.segmentFONSE = mResponse.data?.segment_fonse
                            preferenceUtils.segmentNSECD = mResponse.data?.segment_nsecd
                            preferenceUtils.segmentMCX = mResponse.data?.segment_mcx
                            preferenceUtils.segmentNCDEX = mResponse.data?.segment_ncdex
                            preferenceUtils.expiryDate = mResponse.data?.expirydate
                            preferenceUtils.sessionID = mResponse.data?.session_id
                            preferenceUtils.resetKey = mResponse.data?.resetkey
                            preferenceUtils.lastLogin = mResponse.data?.lastlogin
                            preferenceUtils.mobileVerified =
                                mResponse.data?.mobile_verified
                            preferenceUtils.emailVerified = mResponse.data?.email_verified
                            preferenceUtils.dateRegistered =
                                mResponse.data?.dateregistered
                            preferenceUtils.emailVerificationCode =
                                mResponse.data?.email_verification_code
                            preferenceUtils.subscription = mResponse.data?.subscription
                            preferenceUtils.ref = mResponse.data?.ref
                            preferenceUtils.refCommPercent =
                                mResponse.data?.refcommpercent
                            preferenceUtils.did = mResponse.data?.did
                            // Stores whatever deviceID holds when the response arrives, which is
                            // the same value sent in the request unless the token task finished in
                            // between.
                            preferenceUtils.deviceToken = deviceID
                            preferenceUtils.setMyReferralCode(
                                mResponse.data?.ref_unique_id)
                            // Set after all profile fields are written, so the logged-in flag is
                            // never saved ahead of the data it depends on.
                            preferenceUtils.isUserLogIn = true
                            Toast.makeText(
                                this@SignUpActivity,
                                "SignUp successfully",
                                Toast.LENGTH_SHORT
                            ).show()

                            // Subscription runs asynchronously and its outcome is only logged;
                            // navigation below does not wait for it.
                            Firebase.messaging.subscribeToTopic(MyConstant.FIREBASE_BASIC_TOPIC)
                                .addOnCompleteListener { task ->
                                    var msg = "Subscribed"
                                    if (!task.isSuccessful) {
                                        msg = "Subscribe failed"
                                    }
                                    Log.e("TAG", msg)
                                }

                            val intent = Intent(this@SignUpActivity, MainActivity::class.java)
                            // CLEAR_TASK with NEW_TASK empties the current task, so Back from
                            // MainActivity cannot return to this screen or any earlier one.
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        } else {
                            // The server's message is shown in a cancelable dialog whose OK button
                            // just dismisses it, leaving the form filled for another try.
                            mAlertDialog = MaterialAlertDialog.Builder(this@SignUpActivity)
                                .setMessage(mResponse.message!!)
                                .setCancelable(true)
                                .setNegativeButton("OK") { dialogInterface, i ->
                                    dialogInterface.dismiss()
                                }.build()
                            mAlertDialog.show()
                        }

                    }

                    // Reached on network or parsing failures, and on an HTTP error status.
                    override fun onFailure(call: Call<SignUpResponse?>, t: Throwable) {
                        mLoadingDialog.dismiss()
                        // The same message is shown for every cause, whether a network error, a
                        // parsing error or an HTTP error status passed on from onResponse.
                        mAlertDialog = MaterialAlertDialog.Builder(this@SignUpActivity)
                            .setMessage("Failed to Sign Up, Something went wrong")
                            .setCancelable(true)
                            .setNegativeButton("OK") { dialogInterface, i -> dialogInterface.dismiss() }
                            .build()
                        mAlertDialog.show()
                    }
                })
            }
            tvLogin -> {
                // This activity is not finished, so Back from the login screen returns here with
                // the form as it was.
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }
}
