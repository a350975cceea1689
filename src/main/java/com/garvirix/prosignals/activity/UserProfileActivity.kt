/*
 * Shows the signed-in user's stored profile and lets them change the mobile number, change the
 * password, open payment history or delete the account. onCreate binds the views, reads
 * PreferenceUtils and the saved token, and fills the fields; everything after that happens inside
 * click listeners. Password change and deletion send asynchronous Retrofit calls carrying the
 * stored user ID and a bearer token. While a call runs a loading dialog is shown, and the result
 * appears in an alert kept in the shared field mAlertDialog. A confirmed deletion wipes
 * preferences and the local database, then restarts at LoginActivity in a fresh task.
 */
package com.garvirix.prosignals.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.zenrevia.rgtslibrary.MaterialEditTextDialog
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.AccountDeleteResponse
import com.garvirix.prosignals.retrofit.model.ChangePasswordResponse
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Holds no state beyond its views, dialogs and two cached strings, so nothing survives recreation
 * except what PreferenceUtils has stored.
 */
class UserProfileActivity : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var toolbar: Toolbar
    private lateinit var tvEditMobileNumber: TextView
    private lateinit var tvEditPassword: TextView
    private lateinit var tvName: TextView
    private lateinit var tvEmailId: TextView
    private lateinit var tvMobileNumber: TextView
    private lateinit var tvPassword: TextView
    private lateinit var tvCity: TextView
    private lateinit var tvSubscription: TextView
    private lateinit var tvExpiryDate: TextView
    private lateinit var tvDeleteAccount: TextView
    private lateinit var tvRegisteredDate: TextView
    private lateinit var tvUpdateProfile: TextView
    private lateinit var rlyUpdateProfile: RelativeLayout
    private lateinit var llyPaymentHistory: LinearLayout
    private lateinit var mEditTextDialog: MaterialEditTextDialog
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var passwordDialog: Dialog
    /**
     * Built once in onCreate and reused by both network flows; each flow sets its own message just
     * before calling show().
     */
    lateinit var mLoadingDialog: LoadingDialog
    /**
     * Reassigned every time an alert is built, so it holds only the most recently shown dialog.
     */
    lateinit var mAlertDialog: MaterialAlertDialog
    private lateinit var context: Context
    /**
     * Filled from the stored mobile number in onCreate; the edit dialog writes straight to
     * preferences rather than to this field.
     */
    private var newMobileNumber: String? = ""
    /**
     * Read once in onCreate, so a token changed later elsewhere is not seen until the activity is
     * recreated; both calls prefix it with "Bearer ".
     */
    private var token: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_details)
        // Runs on every onCreate, so a configuration change that recreates the activity logs a
        // second screen view.
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "User Profile Screen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "UserProfileActivity")
        }
        // Must come after setContentView and before the toolbar and text fields below are touched,
        // since every view field is a lateinit bound there.
        initViews()
        context = this@UserProfileActivity
        // Every field shown below depends on it.
        preferenceUtils = PreferenceUtils.getInstance(context)
        // Created once and reused; each tap on the password editor sets its content view again,
        // which inflates a fresh layout with empty fields.
        passwordDialog = Dialog(context)
        // If preferences return null here, the later "Bearer " + token!! throws at the moment the
        // user submits, before any request is sent.
        token = preferenceUtils.token
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = resources.getString(R.string.activity_user_profile_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        toolbar.setNavigationOnClickListener { finish() }
        mLoadingDialog = LoadingDialog.Builder(context)
            .setTitle("Please wait...")
            .build()

        tvName.text = preferenceUtils.userName
        tvEmailId.text = preferenceUtils.email
        tvMobileNumber.text = preferenceUtils.mobile
        // A fixed mask of eight characters, independent of the real password length, which this
        // screen never holds.
        tvPassword.text = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022"
        tvCity.text = preferenceUtils.city
        tvSubscription.text = preferenceUtils.subscription
        tvExpiryDate.text = preferenceUtils.expiryDate
        tvRegisteredDate.text = preferenceUtils.dateRegistered
        newMobileNumber = preferenceUtils.mobile

        // Only this listener, the password one and payment history check connectivity first;
        // deletion does not.
        tvEditMobileNumber.setOnClickListener {
            if (!Utility.isInternetAvailable(this@UserProfileActivity)) {
                Utility.showInternetCheckDialog(this@UserProfileActivity)
            } else {
                // A new dialog is built on each tap, so no earlier input or error message carries
                // over.
                mEditTextDialog = MaterialEditTextDialog.Builder(this@UserProfileActivity)
                    .setTitle("Enter new mobile number:")
                    .setCancelable(true)
                    .setPositiveButton("Change") { dialogInterface, _, mobNumber ->
                        if (mobNumber == "") {
                            // The dialog stays open on either error, so the user can correct the
                            // number in place.
                            dialogInterface.showErrorMessage("Mobile number should not empty!")
                        } else if (mobNumber.length < 10 || mobNumber.length > 10) {
                            // Accepts exactly ten characters of any kind, such as "98765" failing
                            // at length 5 while ten letters would pass, because only the length is
                            // checked.
                            dialogInterface.showErrorMessage("Mobile number must be 10 character!")
                        } else {
                            // No request is sent; the new number exists only in the view and in
                            // local preferences.
                            tvMobileNumber.text = mobNumber
                            preferenceUtils.mobile = mobNumber
                            dialogInterface.dismiss()
                        }
                    }
                    .build()
                mEditTextDialog.show()
            }
        }
        tvEditPassword.setOnClickListener {
            if (!Utility.isInternetAvailable(this@UserProfileActivity)) {
                Utility.showInternetCheckDialog(this@UserProfileActivity)
            } else {
                // The window background is made transparent so that the rounded shape of the
                // inflated layout shows through.
                passwordDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                passwordDialog.setCancelable(true)
                passwordDialog.setCanceledOnTouchOutside(true)
                // Rebuilding the layout here means the views found below, and the listener bound
                // to them, belong to this opening of the dialog only.
                passwordDialog.setContentView(R.layout.activity_user_profile_change_password)
                val etCurrentPassword: EditText =
                    passwordDialog.findViewById(R.id.activity_user_profile_dialog_password_et_current_password)
                val etNewPassword: EditText =
                    passwordDialog.findViewById(R.id.activity_user_profile_dialog_password_et_new_password)
                val etConfirmNewPassword: EditText =
                    passwordDialog.findViewById(R.id.activity_user_profile_dialog_password_et_confirm_new_password)
                val tvErrorMsg: TextView =
                    passwordDialog.findViewById(R.id.activity_user_profile_dialog_password_tv_error_msg)

                val llyChangePassword: LinearLayout =
                    passwordDialog.findViewById(R.id.activity_user_profile_dialog_password_btn_change_lly)
                // Checks run in a fixed order, and only the first failure is reported: empty
                // fields, then minimum length, then spaces, then the match.
                llyChangePassword.setOnClickListener {
                    if (etCurrentPassword.text.toString() == "") {
                        tvErrorMsg.visibility = View.VISIBLE
                        tvErrorMsg.text = "Current password field should not empty."
                    } else if (etNewPassword.text.toString() == "") {
                        tvErrorMsg.visibility = View.VISIBLE
                        tvErrorMsg.text = "New password field should not empty."
                    } else if (etConfirmNewPassword.text.toString() == "") {
                        tvErrorMsg.visibility = View.VISIBLE
                        tvErrorMsg.text = "Confirm password field should not empty."
                    } else if (etNewPassword.length() < 8) {
                        tvErrorMsg.visibility = View.VISIBLE
                        tvErrorMsg.text = "New password must be more than 8 character."
                    } else if (etConfirmNewPassword.length() < 8) {
                        tvErrorMsg.visibility = View.VISIBLE
                        tvErrorMsg.text = "Confirm password must be more than 8 character."
                    } else {
                        if (etCurrentPassword.text.toString().contains(" ")) {
                            tvErrorMsg.visibility = View.VISIBLE
                            tvErrorMsg.text = "Current password should not contain space."
                        } else if (etNewPassword.text.toString().contains(" ")) {
                            tvErrorMsg.visibility = View.VISIBLE
                            tvErrorMsg.text = "New password should not contain space."
                        } else if (etConfirmNewPassword.text.toString().contains(" ")) {
                            tvErrorMsg.visibility = View.VISIBLE
                            tvErrorMsg.text = "Confirm password should not contain space."
                        } else if (etNewPassword.text.toString() != etConfirmNewPassword.text.toString()) {
                            tvErrorMsg.visibility = View.VISIBLE
                            tvErrorMsg.text = "New password doesn't match with confirm password"
                        } else {
                            tvErrorMsg.visibility = View.GONE
                            // The dialog is dismissed before the request, but its EditTexts still
                            // hold their text, so reading them in the call below still works.
                            passwordDialog.dismiss()
                            mLoadingDialog.setMessage("Checking information")
                            mLoadingDialog.show()
                            val apiClient = ApiClient.getClient()
                            val apiInterface = apiClient?.create(ApiInterface::class.java)
                            // Arguments go in the order user ID, new password, current password,
                            // then the authorization header value.
                            val call = apiInterface?.changePassword(
                                preferenceUtils.userID,
                                etNewPassword.text.toString(),
                                etCurrentPassword.text.toString(),
                                "Bearer " + token!!
                            )
                            // Retrofit on Android delivers these callbacks on the main thread, so
                            // they can dismiss dialogs and build new ones directly.
                            call?.enqueue(object : Callback<ChangePasswordResponse> {
                                override fun onResponse(
                                    call: Call<ChangePasswordResponse>,
                                    response: Response<ChangePasswordResponse>
                                ) {
                                    // A null body sends control straight into onFailure with an
                                    // HttpException, which dismisses the loading dialog and shows
                                    // the generic message; the return ends onResponse there.
                                    val responseBody: ChangePasswordResponse = response.body() ?: return onFailure(call, HttpException(response))
                                    mLoadingDialog.dismiss()
                                    // The body is non-null only for a successful HTTP status; any
                                    // other status goes to onFailure above. The server's own
                                    // "error" flag decides which dialog appears.
                                    if (!responseBody.error) {
                                        // Success and server refusal both show the server's
                                        // message; only cancelability differs, with this success
                                        // alert dismissible by tapping outside.
                                        mAlertDialog = MaterialAlertDialog.Builder(this@UserProfileActivity)
                                            .setMessage(responseBody.message!!)
                                            .setCancelable(true)
                                            .setNegativeButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
                                            .build()
                                        mAlertDialog.show()
                                    } else {
                                        // The refusal alert cannot be cancelled, so the user must
                                        // press OK.
                                        mAlertDialog = MaterialAlertDialog.Builder(this@UserProfileActivity)
                                            .setMessage(responseBody.message!!)
                                            .setCancelable(false)
                                            .setNegativeButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
                                            .build()
                                        mAlertDialog.show()
                                    }
                                }

                                // Handles network and parsing errors as well as the non-2xx case
                                // forwarded from onResponse, all with the same fixed text.
                                override fun onFailure(
                                    call: Call<ChangePasswordResponse>,
                                    t: Throwable
                                ) {
                                    mLoadingDialog.dismiss()
                                    mAlertDialog = MaterialAlertDialog.Builder(this@UserProfileActivity)
                                        .setMessage("Failed, Something went wrong")
                                        .setCancelable(true)
                                        .setNegativeButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
                                        .build()
                                    mAlertDialog.show()
                                }
                            })
                        }
                    }
                }
                // Shown after the change button's listener is attached, so the first tap is
                // already handled.
                passwordDialog.show()
            }
        }
        llyPaymentHistory.setOnClickListener {
            if (!Utility.isInternetAvailable(this@UserProfileActivity)) {
                Utility.showInternetCheckDialog(this@UserProfileActivity)
            } else {
                // Reached only when the connectivity check passes; payment history opens on top of
                // this screen, which stays in the back stack.
                val mIntent = Intent(this@UserProfileActivity, PaymentHistoryActivity::class.java)
                startActivity(mIntent)
            }
        }
        tvDeleteAccount.setOnClickListener {
            // The confirmation maps "Delete Account" to the negative button and "Cancel Deletion"
            // to the positive one, and it cannot be dismissed by tapping outside.
            mAlertDialog = MaterialAlertDialog.Builder(this@UserProfileActivity)
                .setTitle("Delete your Account!")
                .setMessage("Are you sure you want to permanently delete your account? If so, you can reconsider your account within 90 days by logging in at any time before the final deletion date.")
                .setCancelable(false)
                .setNegativeButton("Delete Account") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // The confirmation is dismissed first so that only the loading dialog is
                    // visible while the request runs.
                    mLoadingDialog.setMessage("Deleting Account..!")
                    mLoadingDialog.show()
                    val apiClient = ApiClient.getClient()
                    val apiInterface = apiClient?.create(ApiInterface::class.java)
                    // Needs only the stored user ID and the bearer token; no password is asked for
                    // again.
                    val call = apiInterface?.deleteAccount(preferenceUtils.userID, "Bearer " + token!!)
                    call?.enqueue(object : Callback<AccountDeleteResponse> {
                        override fun onResponse(
                            call: Call<AccountDeleteResponse>,
                            response: Response<AccountDeleteResponse>
                        ) {
                            // As with the password change, a missing body is handled by calling
                            // onFailure directly.
                            val responseBody: AccountDeleteResponse = response.body() ?: return onFailure(call, HttpException(response))
                            mLoadingDialog.dismiss()
                            // Same rule as password change: a non-2xx response leaves the body
                            // null and goes to onFailure. Only the server's "error" flag separates
                            // success from refusal.
                            if (!responseBody.error) {
                                // Not cancelable, so local data is cleared only through the OK
                                // button, which runs the logout steps in order.
                                mAlertDialog = MaterialAlertDialog.Builder(this@UserProfileActivity)
                                    .setMessage(responseBody.message!!)
                                    .setCancelable(false)
                                    .setPositiveButton("OK") { logOutAlertDialog, _ ->
                                        logOutAlertDialog.dismiss()
                                        // Preferences are cleared before the database is wiped and
                                        // before LoginActivity starts, so the new screen finds no
                                        // saved session.
                                        PreferenceUtils.logoutAndClearAllPreferences()
                                        DatabaseHelper(this@UserProfileActivity).logoutAndWipeAllData()
                                        val intent = Intent(
                                            applicationContext,
                                            LoginActivity::class.java
                                        )
                                        // NEW_TASK together with CLEAR_TASK clears the whole
                                        // existing task before LoginActivity starts, so back
                                        // cannot return to this screen or any other earlier one.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intent)
                                    }
                                    .build()
                                mAlertDialog.show()
                            } else {
                                // On a refusal nothing local changes; the user stays signed in on
                                // this screen.
                                mAlertDialog =
                                    MaterialAlertDialog.Builder(this@UserProfileActivity)
                                        .setMessage(responseBody.message!!)
                                        .setCancelable(false)
                                        .setNegativeButton("OK") { dialogInterface, _ ->
                                            dialogInterface.dismiss()
                                        }
                                        .build()
                                mAlertDialog.show()
                            }
                        }

                        // Any transport or parsing failure, or a forwarded non-2xx response,
                        // leaves the account and local data untouched.
                        override fun onFailure(call: Call<AccountDeleteResponse>, t: Throwable) {
                            mLoadingDialog.dismiss()
                            mAlertDialog = MaterialAlertDialog.Builder(this@UserProfileActivity)
                                .setMessage("Failed, Something went wrong")
                                .setCancelable(true)
                                .setNegativeButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
                                .build()
                            mAlertDialog.show()
                        }
                    })
                }
                .setPositiveButton("Cancel Deletion") { dialogInterface, _ -> dialogInterface.dismiss() }
                .build()
            mAlertDialog.show()
        }
    }

    /**
     * Uses the activity's own findViewById, so it depends on setContentView having run but not on
     * the context field.
     */
    private fun initViews() {
        toolbar = findViewById(R.id.activity_user_profile_toolbar)
        tvEditMobileNumber = findViewById(R.id.activity_user_profile_tv_edit_mob_number)
        tvEditPassword = findViewById(R.id.activity_user_profile_tv_edit_password)
        tvName = findViewById(R.id.activity_user_profile_tv_name)
        tvEmailId = findViewById(R.id.activity_user_profile_tv_email_id)
        tvMobileNumber = findViewById(R.id.activity_user_profile_tv_mob_number)
        tvPassword = findViewById(R.id.activity_user_profile_tv_password)
        tvCity = findViewById(R.id.activity_user_profile_tv_city)
        tvSubscription = findViewById(R.id.activity_user_profile_tv_subscription)
        tvExpiryDate = findViewById(R.id.activity_user_profile_tv_expiry_date)
        tvDeleteAccount = findViewById(R.id.activity_user_profile_tv_delete_account)
        tvRegisteredDate = findViewById(R.id.activity_user_profile_tv_registered_date)
        // Bound here but given no listener in this class, so tapping these views does nothing.
        tvUpdateProfile = findViewById(R.id.activity_user_profile_tv_update_profile)
        rlyUpdateProfile = findViewById(R.id.activity_user_profile_update_profile_rly)
        llyPaymentHistory = findViewById(R.id.activity_user_profile_payment_history_lly)

    }
}
