/*
 * Shows one chart image full screen from the "singleURL" extra, with pinch zoom through
 * PhotoViewAttacher. loadImage starts a Handler loop that loads the image with Picasso at once and
 * then every 10 seconds, skipping the caches so each pass fetches it again. The scale listener
 * records the user's last zoom, and each successful reload reapplies it so a refresh keeps the
 * view. onDestroy and onBackPressed clear the handler to end the loop.
 */
package com.garvirix.prosignals.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.garvirix.prosignals.R
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import uk.co.senab.photoview.PhotoViewAttacher

class FullScreenLiveSignalImageActivity : AppCompatActivity() {
    private var selectedImageURL: String? = null
    private lateinit var ivChart: ImageView
    var progressBar: ProgressBar? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var runnable: Runnable
    private val handler = Handler()
    /**
     * Set true by the first scale change and never reset. The same listener writes scaleFactorIV,
     * scaleX and scaleY, so they are non-null whenever this is true, which the !! in onSuccess
     * relies on.
     */
    var isZoom = false
    lateinit var mAttacher: PhotoViewAttacher
    var scaleFactorIV: Float? = 0f
    var scaleX: Float? = null
    var scaleY: Float? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_live_signal_image)
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "FullScreenLiveSignalImage Screen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "FullScreenLiveSignalImageActivity")
        }

        initViews()

        //UI
        this.window.navigationBarColor = ContextCompat.getColor(this, R.color.colorLightBlack)
        this.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val decorView = window.decorView
        decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN
        this.window.statusBarColor = resources.getColor(R.color.colorLightBlack)

        // The attacher must wrap ivChart before loadImage runs, because the load callback calls
        // into it.
        mAttacher = PhotoViewAttacher(ivChart)

        selectedImageURL = intent.getStringExtra("singleURL")
        loadImage()
        mAttacher.setOnScaleChangeListener { scaleFactor, x, y ->
            isZoom = true
            scaleFactorIV = scaleFactor
            scaleX = x
            scaleY = y
        }
    }


    fun initViews() {
        ivChart = findViewById(R.id.activity_full_screen_live_signal_iv)
        progressBar = findViewById(R.id.activity_full_screen_live_signal_progress_bar)
    }

    fun loadImage() {
        ivChart.setImageDrawable(null)
        // The progress bar is shown only here, before the first load; later refreshes hide it when
        // they finish without showing it again.
        progressBar!!.visibility = View.VISIBLE
        runnable = Runnable {
            // NO_CACHE and NO_STORE on both the memory and network policies make every pass
            // download the image and keep no copy, so each 10-second refresh shows the current
            // chart.
            Picasso.get()
                    .load(selectedImageURL)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .noFade()
                    .noPlaceholder()
                    .into(ivChart, object : Callback {
                        override fun onSuccess() {
                            // Reapplying the stored scale at its focal point keeps the user's zoom
                            // across refreshes; with no zoom, update() refits the attacher to the
                            // new drawable.
                            if (isZoom) mAttacher.onScale(scaleFactorIV!!, scaleX!!, scaleY!!) else mAttacher.update()
                            progressBar!!.visibility = View.GONE
                        }

                        override fun onError(e: Exception) {
                            progressBar!!.visibility = View.GONE
                        }
                    })
            // refreshes block in every 10 secs
            handler.postDelayed(runnable, 10000)
        }
        // A zero delay runs the first load on the next main-thread pass; after that the runnable
        // schedules each following load itself.
        handler.postDelayed(runnable, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        handler.removeCallbacksAndMessages(null)
    }
}
