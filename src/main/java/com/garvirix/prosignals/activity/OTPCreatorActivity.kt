/*
 * Collects a mobile number for signup and decides how to reach the OTP verification screen. If the
 * typed number matches the one passed in the launching intent, it goes straight to verification.
 * Otherwise it first sends the number and any referral code through signupStep1, and moves on only
 * when the server reports no error. Meanwhile onCreate opens an install-referrer connection whose
 * callback fills referralCodeFrom, so that field stays null until the callback has run.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.MobileExistResponse
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class OTPCreatorActivity : AppCompatActivity() {

    private lateinit var mLoadingDialog: LoadingDialog
    private var token: String? = null
    private lateinit var preferenceUtils: PreferenceUtils
    /**
     * Rebuilt each time a server message or failure is shown, so it always holds the most recent
     * dialog.
     */
    internal lateinit var mAlertDialog: MaterialAlertDialog
    private lateinit var context: Context
    private lateinit var sendOTP: TextView
    private lateinit var btnLogin: TextView
    private lateinit var countryCode: EditText
    private lateinit var etMobileNumber: EditText
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var referrerClient: InstallReferrerClient
    /**
     * Written only by getReferrerData, which runs after the referrer service reports OK; a send
     * tapped before that, or after any other result, carries null.
     */
    private var referralCodeFrom : String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_creator)
        firebaseAnalytics = Firebase.analytics

        context = this
        // Must run before the listeners below, since they read the lateinit view fields that
        // initView assigns.
        initView()
        // Needs the context set above.
        preferenceUtils = PreferenceUtils.getInstance(context)

        token = preferenceUtils.token
        mLoadingDialog = LoadingDialog.Builder(context)
            .setTitle("Please wait...")
            .build()

        // Either extra may be absent, giving null; setting a null mobile number leaves the field
        // empty, so the empty check below catches it.
        val emailId: String? = intent.getStringExtra("email_id")
        val mobileNumber: String? = intent.getStringExtra("mobile_number")

        etMobileNumber.setText(mobileNumber)

        sendOTP.setOnClickListener {

            if (!Utility.isInternetAvailable(this)) {
                Utility.showInternetCheckDialog(this)
            } else {
                // Checks run in order: empty, then fewer than 10 characters, then unchanged from
                // the intent. For example, an intent number of 9876543210 left as is skips the
                // server call.
                if (etMobileNumber.text.toString() == "") {
                    Toast.makeText(
                        context,
                        getString(R.string.otp_creator_et_mobile_number_toast_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (etMobileNumber.text.toString().length < 10) {
                    Toast.makeText(
                        context,
                        getString(R.string.otp_creator_et_mobile_number_digits_toast_msg),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else if (mobileNumber == etMobileNumber.text.toString()) {
                    // The unchanged number is forwarded with the referral code without any network
                    // request.
                    val intent = Intent(this@OTPCreatorActivity, OTPVerificationActivity::class.java)
                    intent.putExtra("mobile_number", mobileNumber)
                    intent.putExtra("email_id", emailId)
                    intent.putExtra("REFERENCE_CODE_FROM", referralCodeFrom)
                    startActivity(intent)
                } else {
                    val mobileNumberString: String = etMobileNumber.text.toString().trim()
                    mLoadingDialog.setMessage("Verifying mobile number...!")
                    mLoadingDialog.show()
                    // Both calls use safe calls, so if the client or service is null nothing is
                    // enqueued.
                    val apiService: ApiInterface? =
                        ApiClient.getClient()?.create(ApiInterface::class.java)
                    val responseCall: Call<MobileExistResponse?>? =
                        apiService?.signupStep1(mobileNumberString, referralCodeFrom)
                    responseCall?.enqueue(object : Callback<MobileExistResponse?> {
                        override fun onResponse(
                            call: Call<MobileExistResponse?>,
                            response: Response<MobileExistResponse?>
                        ) {
                            // A null body, as Retrofit gives for a non-2xx status, is routed to
                            // onFailure with an HttpException so the same dismiss-and-retry dialog
                            // applies. Returning here keeps the dismiss below from running a
                            // second time.
                            val stepOneResponse = response.body() ?: return onFailure(call, HttpException(response))
                            mLoadingDialog.dismiss()
                            // A false error flag means the number was accepted. The verification
                            // screen then gets the trimmed number that was sent, not the raw field
                            // text.
                            if (!stepOneResponse.error) {
                                val intent =
                                    Intent(this@OTPCreatorActivity, OTPVerificationActivity::class.java)
                                intent.putExtra("mobile_number", mobileNumberString)
                                intent.putExtra("email_id", emailId)
                                startActivity(intent)
                            } else {
                                // The server's own message is shown, and the user stays on this
                                // screen to edit the number.
                                mAlertDialog =
                                    MaterialAlertDialog.Builder(this@OTPCreatorActivity)
                                        .setMessage(stepOneResponse.message!!)
                                        .setCancelable(true)
                                        .setNegativeButton("OK") { dialog, _ ->
                                            dialog.dismiss()
                                        }.build()
                                mAlertDialog.show()
                            }
                        }

                        // Network or parse failures and HTTP error statuses only dismiss the loader
                        // and show a generic retry message. Nothing is cached.
                        override fun onFailure(call: Call<MobileExistResponse?>, t: Throwable) {
                            mLoadingDialog.dismiss()
                            Log.e("NLog", "" + t.message)
                            mAlertDialog = MaterialAlertDialog.Builder(this@OTPCreatorActivity)
                                .setMessage("Failed to verify, please try again.")
                                .setCancelable(true).setNegativeButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }.build()
                            mAlertDialog.show()
                        }
                    })
                }
            }
        }
        btnLogin.setOnClickListener {
            if (!Utility.isInternetAvailable(this)) {
                Utility.showInternetCheckDialog(this)
            } else {
                val intent = Intent(this@OTPCreatorActivity, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the current task, so Back from login cannot
                // return here; finish() closes this instance as well.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }

        // The connection is asynchronous, so the referral code is set some time after onCreate
        // returns.
        referrerClient = InstallReferrerClient.newBuilder(this@OTPCreatorActivity).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Any result other than OK leaves referralCodeFrom null. A disconnect is ignored
                // and the connection is not retried.
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        getReferrerData()
                    }
                    else -> {
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })

    }


    private fun getReferrerData() {
        // Safe to read synchronously because this is only called from the OK setup callback, when
        // the connection is ready.
        val response = referrerClient.installReferrer
        val referrerUrl = response.installReferrer
        println(
            "Alex --> getReferrerData " + referrerUrl +
                    " -- " + response.referrerClickTimestampSeconds +
                    " -- " + response.installBeginTimestampSeconds +
                    " -- " + response.googlePlayInstantParam
        )

        // The referral code is the value after the last '=' in the referrer string, unless that
        // last parameter is a campaign one (utm_), as in an organic install's referrer
        // For "utm_source=x&ref=AB12" this keeps "AB12". With no '=', lastIndexOf gives -1, +1
        // gives 0, and the whole referrer string is kept.
        referralCodeFrom = if (referrerUrl.substringAfterLast("&").startsWith("utm_")) null
            else referrerUrl.substring(referrerUrl.lastIndexOf("=")+1)
        // The connection is closed after one read, so the client is not used again in this
        // activity.
        referrerClient.endConnection()
    }

    /**
     * Binds the four views from activity_otp_creator; countryCode is assigned here but not read by
     * any code in this activity.
     */
    private fun initView() {
        sendOTP = findViewById(R.id.activity_otp_creator_tv_send_otp)
        btnLogin = findViewById(R.id.activity_otp_creator_tv_login)
        countryCode = findViewById(R.id.activity_otp_creator_et_country_code)
        etMobileNumber = findViewById(R.id.activity_otp_creator_et_mobile_number)
    }
}
