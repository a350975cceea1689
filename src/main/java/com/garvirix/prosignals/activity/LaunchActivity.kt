/*
 * Runs the launch screen. onCreate logs a screen-view analytics event, binds the get-started view,
 * asks Firebase Messaging for the device token and subscribes to the basic topic. Both messaging
 * calls are asynchronous and only touch deviceID or the log when they finish, so they never hold
 * up the screen. Tapping get-started replaces the whole task with OTPCreatorActivity.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import com.garvirix.prosignals.R
import com.garvirix.prosignals.utils.MyConstant

class LaunchActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var context: Context
    private lateinit var tvGetStarted: TextView
    /**
     * Keeps this starting value until a token request succeeds; a failed request leaves it
     * unchanged.
     */
    private var deviceID = "12345"
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "Launch Screen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "LaunchActivity")
        }

        context = this
        // Must run before tvGetStarted is used below; reading the lateinit field earlier throws.
        initView()
        // The token arrives later on the main thread, so deviceID can still hold its starting
        // value if the user taps before the task completes.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            deviceID = task.result
        }
        tvGetStarted.setOnClickListener(this)

        // The outcome is only written to the log, so a failed subscription does not stop the user
        // from continuing.
        Firebase.messaging.subscribeToTopic(MyConstant.FIREBASE_BASIC_TOPIC)
            .addOnCompleteListener { task ->
                var msg = "Subscribed"
                if (!task.isSuccessful) {
                    msg = "Subscribe failed"
                }
                Log.e("TAG", msg)
            }
    }

    override fun onClick(v: View) {
        when (v) {
            // The when branch matches v against the stored view by equality, so clicks from any
            // other view do nothing.
            tvGetStarted -> {
                val intent = Intent(this, OTPCreatorActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the current task, so
                // OTPCreatorActivity becomes its root and Back cannot return to this screen.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Back sets RESULT_OK with an empty Intent and then finishes, in place of the default
     * behaviour.
     */
    override fun onBackPressed() {
        val backIntent = Intent()
        setResult(RESULT_OK, backIntent)
        finish()
    }

    private fun initView() {
        tvGetStarted = findViewById(R.id.activity_launch_get_start)
    }
}
