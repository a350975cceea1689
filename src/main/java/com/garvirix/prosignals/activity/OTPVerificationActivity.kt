/*
 * Sends a one-time code to the mobile number passed in the intent, lets the user type it in, and
 * checks the typed value against the code the server sent back. onCreate reads the extras and,
 * when online, starts a 30-second resend countdown and calls createVerification, whose response
 * fills otpForCheck. The verify button compares the trimmed input with otpForCheck; on a match it
 * saves the mobile number and a verified flag to PreferenceUtils and opens SignUpActivity in a
 * fresh task. Resend repeats the countdown and the request. getContactUtility runs on its own to
 * show a support message, and onOTPVerified is a separate server-side verification path that logs
 * the user in and opens MainActivity.
 */
package com.garvirix.prosignals.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.zenrevia.rgtslibrary.interfaces.DialogInterface
import com.garvirix.prosignals.R
import com.garvirix.prosignals.customviews.OTPEditText
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.ContactUtilityResponse
import com.garvirix.prosignals.retrofit.model.MobileVerificationResponse
import com.garvirix.prosignals.retrofit.model.SendOTPForHalfSignupResponse
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility
import kotlin.math.roundToInt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class OTPVerificationActivity : AppCompatActivity() {

    private lateinit var tvVerify: TextView
    private lateinit var etOTP: OTPEditText
    /**
     * Filled from intent extras in onCreate, so this is null when the launching intent omits the
     * extra.
     */
    private var email: String? = null
    private var mobNumber: String? = null
    private var token: String? = null
    private var referralCodeFrom: String? = null
    private var countryCode = 0
    /**
     * Stays null until a send request succeeds, and a null never equals a typed string, so every
     * attempt before then is reported as an invalid OTP.
     */
    private var otpForCheck: String? = null
    private lateinit var btnActionBack: FloatingActionButton
    private lateinit var tvMobileNumber: TextView
    private lateinit var tvResend: TextView
    private lateinit var tvContactUs: TextView
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var mAlertDialog: MaterialAlertDialog
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        firebaseAnalytics = Firebase.analytics
        initView()
        preferenceUtils = PreferenceUtils.getInstance(this)
        // Read once here; onOTPVerified unwraps it with !!, so a null stored token makes that
        // method throw.
        token = preferenceUtils.token

        mobNumber = intent.getStringExtra("mobile_number")
        email = intent.getStringExtra("email_id")
        referralCodeFrom = intent.getStringExtra("REFERENCE_CODE_FROM")
        // Fixed at 91 no matter what the intent carries, matching the "+91" prefix shown on screen
        // below.
        countryCode = 91

        tvMobileNumber.text = "+91  $mobNumber"

        //Send OTP to mobile number
        if (!Utility.isInternetAvailable(this)) {
            Utility.showInternetCheckDialog(this)
        } else {
            // The countdown starts before the request, so resend stays disabled for 30 seconds
            // even when the send fails.
            startTimer()
            createVerification(mobNumber, countryCode)
        }

        tvVerify.setOnClickListener { v: View? ->
            if (!Utility.isInternetAvailable(this)) {
                Utility.showInternetCheckDialog(this)
            } else if (!etOTP.text.toString().trim().equals("", ignoreCase = true)) {
                // Length is measured after trimming, so for example "12 " becomes "12" (length 2)
                // and gets the incomplete-code toast instead of a comparison.
                if (etOTP.text.toString().trim().length < 4) {
                    Toast.makeText(this, getString(R.string.otp_verification_et_complete_otp_number_toast_msg), Toast.LENGTH_SHORT).show()
                } else {
                    //Verify with system generated OTP
                    if (etOTP.text.toString().trim() == otpForCheck) {
                        preferenceUtils.mobile = mobNumber
                        preferenceUtils.mobileVerified = "1"

                        val intent1 = Intent(this, SignUpActivity::class.java)
                        intent1.putExtra("REFERENCE_CODE_FROM", referralCodeFrom)
                        // Clearing the task means back from SignUpActivity cannot return to this
                        // screen.
                        intent1.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent1)
                    } else {
                        //OTP does not match
                        mAlertDialog = MaterialAlertDialog.Builder(this)
                            .setMessage("Invalid OTP. Please re-enter OTP.")
                            .setCancelable(true)
                            .setNegativeButton("OK") { dialogInterface: DialogInterface, i: Int ->
                                dialogInterface.dismiss()
                            }
                            .build()
                        mAlertDialog.show()
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.otp_verification_et_enter_otp_number_toast_msg), Toast.LENGTH_SHORT).show()
            }
        }

        // Only reachable after the countdown ends, because startTimer disables this view until
        // onFinish.
        tvResend.setOnClickListener { v: View? ->
            if (!Utility.isInternetAvailable(this)) {
                Utility.showInternetCheckDialog(this)
            } else {
                resendOTP()
            }
        }
        btnActionBack.setOnClickListener { v: View? ->
            setResult(RESULT_OK, Intent())
            finish()
        }

        getContactUtility()
    }

    override fun onBackPressed() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    private fun initView() {
        tvVerify = findViewById(R.id.activity_otp_verification_tv_verify)
        etOTP = findViewById(R.id.activity_otp_verification_et_mobile_number)
        btnActionBack = findViewById(R.id.activity_otp_verification_btn_back)
        tvMobileNumber = findViewById(R.id.activity_otp_verification_received_mobile_number)
        tvResend = findViewById(R.id.activity_otp_verification_tv_resend)
        tvContactUs = findViewById(R.id.activity_otp_verification_tv_contact)
    }

    private fun resendOTP() {
        startTimer()
        createVerification(mobNumber, countryCode)
    }

    private fun startTimer() {
        // Both flags are set so the view ignores taps and also looks disabled until onFinish
        // undoes this.
        tvResend.isClickable = false
        tvResend.isEnabled = false
        tvResend.setTextColor(ContextCompat.getColor(this, R.color.colorGray))
        // Counts down 30000 ms in 1000 ms steps; the first onTick arrives right after start with
        // about 30000 ms left.
        object : CountDownTimer(30000, 1000) {
            private var secondsLeft = 0
            override fun onTick(ms: Long) {
                // Ticks can arrive a few milliseconds late, so the remaining time is rounded
                // rather than truncated. For example, 28997 ms gives 29, not 28, and the label
                // changes only when that rounded second differs from the last one shown.
                if (secondsLeft != (ms / 1000.0f).roundToInt()) {
                    secondsLeft = (ms / 1000.0f).roundToInt()
                    tvResend.text = "Resend in $secondsLeft seconds "
                }
            }

            override fun onFinish() {
                tvResend.isClickable = true
                tvResend.isEnabled = true
                tvResend.text = resources.getString(R.string.otp_verification_tv_btn_resend_otp)
                tvResend.setTextColor(ContextCompat.getColor(this@OTPVerificationActivity, R.color.colorPrimary))
            }
        }.start()
    }

    private fun createVerification(phoneNumber: String?, countryCode: Int) {
        //Show Loading Dialog
        mLoadingDialog = LoadingDialog.Builder(this)
            .setTitle("Sending OTP, Please wait...")
            .build()
        mLoadingDialog.show()

        // If the client is null, no request is made and neither callback runs.
        val apiInterface = ApiClient.client?.create(ApiInterface::class.java)
        // The request carries only the phone number and the referral code from the intent.
        val call = apiInterface?.sendOTPForHalfSignup(phoneNumber, referralCodeFrom)
        call?.enqueue(object : Callback<SendOTPForHalfSignupResponse> {
            override fun onResponse(
                call: Call<SendOTPForHalfSignupResponse>,
                response: Response<SendOTPForHalfSignupResponse>
            ) {
                //Hide Loading Dialog
                mLoadingDialog.dismiss()

                // A missing body, such as from a non-2xx response, goes through onFailure wrapped
                // in an HttpException, so the user sees the same generic failure dialog.
                val sendOTPResponse = response.body() ?: return onFailure(call, HttpException(response))
                if (!sendOTPResponse.error) {
                    // The response data is taken as the expected code and compared on the device
                    // when the user taps verify.
                    otpForCheck = sendOTPResponse.data
                } else {
                    // A server-reported error shows the server's own message; otpForCheck keeps
                    // whatever value it had before.
                    mAlertDialog = MaterialAlertDialog.Builder(this@OTPVerificationActivity)
                        .setMessage(sendOTPResponse.message!!)
                        .setCancelable(true)
                        .setNegativeButton("OK") { dialogInterface: DialogInterface, i: Int ->
                            dialogInterface.dismiss()
                        }
                        .build()
                    mAlertDialog.show()
                }
            }

            override fun onFailure(call: Call<SendOTPForHalfSignupResponse>, t: Throwable) {
                //Hide Loading Dialog
                mLoadingDialog.dismiss()

                mAlertDialog = MaterialAlertDialog.Builder(this@OTPVerificationActivity)
                    .setMessage("OTP Verification failed, please try again.")
                    .setCancelable(true)
                    .setNegativeButton("OK") { dialogInterface: DialogInterface, i: Int ->
                        dialogInterface.dismiss()
                    }
                    .build()
                mAlertDialog.show()
            }
        })
    }

    /**
     * Reuses the loading dialog built by createVerification, changing only its title before
     * showing it again.
     */
    private fun onOTPVerified() {
        mLoadingDialog.setTitle("Verifying OTP...")
        //Show Loading Dialog
        mLoadingDialog.show()

        //Verify OTP with server
        val apiInterface = ApiClient.client?.create(ApiInterface::class.java)
        // Sends email and mobile with the stored token as a Bearer authorization value.
        val call = apiInterface?.mobileVerification(email, mobNumber, "Bearer ${token!!}")
        call?.enqueue(object : Callback<MobileVerificationResponse> {
            override fun onResponse(
                call: Call<MobileVerificationResponse>,
                response: Response<MobileVerificationResponse>
            ) {
                //Hide Loading Dialog
                mLoadingDialog.dismiss()

                val mobileVerificationResponse = response.body() ?: return onFailure(call, HttpException(response))
                // On success, stores email, mobile, the verified flag and the logged-in state
                // before opening MainActivity with the back stack cleared.
                if (!mobileVerificationResponse.error) {
                    preferenceUtils.email = email
                    preferenceUtils.mobile = mobNumber
                    preferenceUtils.mobileVerified = "1"
                    preferenceUtils.isUserLogIn = true
                    val intent1 = Intent(this@OTPVerificationActivity, MainActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent1)
                } else {
                    mAlertDialog = MaterialAlertDialog.Builder(this@OTPVerificationActivity)
                        .setMessage(mobileVerificationResponse.message!!)
                        .setCancelable(true)
                        .setNegativeButton("OK") { dialogInterface: DialogInterface, i: Int ->
                            dialogInterface.dismiss()
                        }
                        .build()
                    mAlertDialog.show()
                }
            }

            override fun onFailure(call: Call<MobileVerificationResponse>, t: Throwable) {
                //Hide Loading Dialog
                mLoadingDialog.dismiss()

                mAlertDialog = MaterialAlertDialog.Builder(this@OTPVerificationActivity)
                    .setMessage("OTP Verification failed, please try again.")
                    .setCancelable(true)
                    .setNegativeButton("OK") { dialogInterface: DialogInterface, i: Int ->
                        dialogInterface.dismiss()
                    }
                    .build()
                mAlertDialog.show()
            }
        })
    }

    /**
     * Independent of the OTP flow and fire-and-forget; on failure or an error response,
     * tvContactUs keeps whatever visibility the layout gives it.
     */
    private fun getContactUtility() {
        val apiInterface = ApiClient.client?.create(ApiInterface::class.java)
        val call = apiInterface?.getContactUtility()
        call?.enqueue(object : Callback<ContactUtilityResponse> {
            override fun onResponse(
                call: Call<ContactUtilityResponse>,
                response: Response<ContactUtilityResponse>
            ) {
                // A missing body is ignored without showing any dialog.
                val contactUtilityResponse = response.body() ?: return
                if (!contactUtilityResponse.error) {
                    tvContactUs.visibility = View.VISIBLE
                    tvContactUs.text = contactUtilityResponse.support_message
                }
            }

            override fun onFailure(call: Call<ContactUtilityResponse>, t: Throwable) {}
        })
    }

    /**
     * Does nothing beyond the superclass; the countdown timer and pending calls are not cancelled
     * here, so their callbacks can still touch the views after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
