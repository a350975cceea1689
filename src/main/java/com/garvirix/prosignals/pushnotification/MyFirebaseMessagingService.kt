/*
 * Handles data-only push messages by branching on the "notification_type" entry. Type 0 posts a
 * website or admin notification, and type 1 stores a triggered alert in the local database and
 * posts it. Type 2 logs the user out locally, types 3, 4 and 6 refetch lists over Retrofit and
 * replace their database tables, and type 5 clears a fetched flag. onCreate must run before any
 * message arrives, because every branch reads the preferences and most use the database helper it
 * sets up. Each notification builder registers its channel on Android O and later, then posts
 * under a random id.
 */
package com.garvirix.prosignals.pushnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.R
import com.garvirix.prosignals.activity.LoginActivity
import com.garvirix.prosignals.activity.MainActivity
import com.garvirix.prosignals.fragments.TriggeredRecentAlertFragment
import com.garvirix.prosignals.model.WatchlistDetailsModel
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.GetActiveRecentAlertsResponse
import com.garvirix.prosignals.retrofit.model.GetMarketWatchListResponse
import com.garvirix.prosignals.retrofit.model.GetMarketWatchListResult
import com.garvirix.prosignals.retrofit.model.MarketScannerResponse
import com.garvirix.prosignals.retrofit.model.MarketScannerResult
import com.garvirix.prosignals.utils.PreferenceUtils

import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Random

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Channel used only by the new-device login notification.
     */
    private val CHANNEL_ID = "PRO_SIGNAL_NOTIFICATION"
    /**
     * Shared by both the website notification and the admin alert notification, so those two share
     * one channel's user settings.
     */
    private val CHANNEL_ID_ADMIN_ALERT = "channel_id_admin_alert"
    private val CHANNEL_ID_RECENT_ALERT = "channel_id_recent_alert"

    /**
     * Rebuilt from scratch on each watchlist response, with default watchlists placed first,
     * before it is written to the database.
     */
    private var arrayListMarketWatchDetails: ArrayList<WatchlistDetailsModel> =
        ArrayList<WatchlistDetailsModel>()
    /**
     * Holds the data of the latest watchlist response; each response overwrites it.
     */
    private var marketWatchListResult: ArrayList<GetMarketWatchListResult>? =
        ArrayList<GetMarketWatchListResult>()
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var context: Context
    private lateinit var preferenceUtils: PreferenceUtils

    /**
     * Sets the context, preferences and database helper that every later method uses. These
     * lateinit fields throw if read before this runs.
     */
    override fun onCreate() {
        super.onCreate()
        context = this
        preferenceUtils = PreferenceUtils.getInstance(context)
        dbHelper = DatabaseHelper(context)
    }


    /**
     * Map.getValue throws NoSuchElementException when a key is absent, so every payload must carry
     * "notification_type" and each key its branch reads. The !! on isUserLogIn throws if that
     * preference is null.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        Log.e("NPush", "Type:${message.data}")

        // Website notifications are posted even when nobody is logged in; admin notifications need
        // a login.
        if (message.data.getValue("notification_type") == "0") {
            if (message.data.getValue("is_website_notify") == "1") {
                showWebsiteNotification(message)
            } else {
                if (preferenceUtils.isUserLogIn!!) {
                    showAdminAlertNotification(message)
                }
            }


        } else if (message.data.getValue("notification_type") == "1") {
            if (preferenceUtils.isUserLogIn!!) {
                // A user alert ("0") is handled only while admin recent alerts are enabled. When
                // they are disabled, the else-if below tests for "1" and fails, so the alert is
                // neither stored nor shown.
                if (message.data.getValue("isAdminAlert") == "0" && preferenceUtils.isAdminRecentAlertEnable!!) {

                    // The alert is stored and shown only when the helper reports no active alert
                    // for this segment, symbol and time frame; otherwise it is dropped without
                    // notice.
                    if (!dbHelper.isSymbolExistInActiveAlerts(
                            message.data.getValue("segment"),
                            message.data.getValue("symbol"),
                            message.data.getValue("timeFrame")
                        )
                    ) {

                        // Here isAdminAlert has already matched "0", so parseInt always yields 0
                        // on this path.
                        dbHelper.addTriggeredAlerts(
                            message.data.getValue("title"),
                            message.data.getValue("message"),
                            message.data.getValue("segment"),
                            message.data.getValue("symbol"),
                            message.data.getValue("buyAbove"),
                            message.data.getValue("sellBelow"),
                            message.data.getValue("stopLoss"),
                            message.data.getValue("target1"),
                            message.data.getValue("target2"),
                            message.data.getValue("target3"),
                            message.data.getValue("timeFrame"),
                            message.data.getValue("time"),
                            Integer.parseInt(message.data.getValue("isAdminAlert")),
                            message.data.getValue("date")
                        )
                        //Show Recent Alert Notification
                        showTriggeredAlertsNotification(message)

                    }

                } else if (message.data.getValue("isAdminAlert") == "1") {
                    // Admin alerts ("1") skip both the enable check and the active-alert check,
                    // and are always stored and shown for a logged-in user.
                    dbHelper.addTriggeredAlerts(
                        message.data.getValue("title"),
                        message.data.getValue("message"),
                        message.data.getValue("segment"),
                        message.data.getValue("symbol"),
                        message.data.getValue("buyAbove"),
                        message.data.getValue("sellBelow"),
                        message.data.getValue("stopLoss"),
                        message.data.getValue("target1"),
                        message.data.getValue("target2"),
                        message.data.getValue("target3"),
                        message.data.getValue("timeFrame"),
                        message.data.getValue("time"),
                        Integer.parseInt(message.data.getValue("isAdminAlert")),
                        message.data.getValue("date")
                    )
                    //Show Recent Alert Notification
                    showTriggeredAlertsNotification(message)

                }


                // Runs after either path, even when nothing was stored, so an open alert list is
                // refreshed for every type 1 message.
                if (preferenceUtils.isAppOpen) {
                    TriggeredRecentAlertFragment.updateTriggeredAlerts()
                }

            }

        } else if (message.data.getValue("notification_type") == "2") {
            // Forced logout. isNewDeviceLogIn is written after the preferences are cleared, so
            // that clear call cannot reset it. The local database is then wiped too.
            if (preferenceUtils.isUserLogIn!!) {
                preferenceUtils.logoutAndClearAllPreferences()
                preferenceUtils.isNewDeviceLogIn = true
                dbHelper.logoutAndWipeAllData()
                if (preferenceUtils.isAppOpen) {
                    var loginIntent = Intent(context, LoginActivity::class.java)
                    // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    // CLEAR_TASK drops the existing back stack, so the user cannot navigate back
                    // into logged-in screens.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(loginIntent)
                } else {
                    // When the app is closed, a tappable notification leads to the login screen
                    // instead.
                    showMessageNewDeviceLoginNotification(message)
                }
            }
        } else if (message.data.getValue("notification_type") == "3") {
            // Types 3, 4 and 6 only start asynchronous fetches; the database changes once the
            // callbacks run.
            getWatchList()
        } else if (message.data.getValue("notification_type") == "4") {
            getMarketScanner()
        } else if (message.data.getValue("notification_type") == "5") {
            // Only resets the flag, so the app must refetch the live signal data itself later.
            preferenceUtils.isLiveSignalDataFetched = false
        } else if (message.data.getValue("notification_type") == "6") {
            getActiveRecentAlerts()
        }

    }

    /**
     * Downloads the image on the calling thread before the notification is posted. Any exception,
     * such as a null or malformed URL or a network error, is logged and gives null.
     * BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    private fun getBitmapFromUrl(imageUrl: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val inputStream = connection.inputStream
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            Log.e("awesome", "Error in getting notification image: " + e.localizedMessage)
        }
        return bitmap
    }


    /**
     * Null gives an empty span. From Android N the legacy flag is passed explicitly; older
     * versions use the one-argument form.
     */
    private fun fromHtml(html: String?): Spanned {
        return when {
            html == null -> SpannableString("")
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(
                html,
                Html.FROM_HTML_MODE_LEGACY
            )
            else -> Html.fromHtml(html)
        }
    }


    /**
     * Nothing is posted while the admin message screen is open. Otherwise the unread flag is set,
     * the notification is posted, and the bell icon is shaken when the app is open and the icon
     * view exists.
     */
    private fun showAdminAlertNotification(remoteMessage: RemoteMessage) {
        if (!preferenceUtils.isAdminMessageActivityIsOpen) {
            preferenceUtils.isNewNotificationUnread = true
            showAdminAlertNotificationMessage(remoteMessage)
            if (preferenceUtils.isAppOpen) {
                if (MainActivity.ivNotification != null) {
                    MainActivity.shakeImageNotification()
                }
            }
        }
    }

    /**
     * Posts on the admin alert channel. The title, message, optional image and optional link all
     * come from the payload.
     */
    private fun showWebsiteNotification(remoteMessage: RemoteMessage) {
        //Get an instance of NotificationManager//
        val mBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, CHANNEL_ID_ADMIN_ALERT)
        val mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android fixes a channel's lights and vibration once the channel exists. These settings
        // therefore apply only if this method creates the admin channel before
        // showAdminAlertNotificationMessage does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(CHANNEL_ID_ADMIN_ALERT, "PRO SIGNAL NOTIFICATION", importance)

            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.enableVibration(true)
            // Pattern values are milliseconds, alternating off and on: wait 100, vibrate 200, then
            // pause 300.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300)
            mNotificationManager.createNotificationChannel(notificationChannel)

        }


        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The title and message may contain HTML markup, which is rendered as styled text.
        mBuilder.setContentTitle(fromHtml(remoteMessage.data.getValue("title")))
            .setContentText(fromHtml(remoteMessage.data.getValue("message")))
            .setSmallIcon(R.drawable.ic_bell_ring)
            .setSound(defaultSoundUri)
            .setAutoCancel(true)

        // The image is fetched only when the "imageURL" key is present and its value is not empty.
        if (remoteMessage.data.containsKey("imageURL")) {
            if (remoteMessage.data.getValue("imageURL") != null && (remoteMessage.data.getValue(
                    "imageURL"
                )) != ""
            ) {

                // The notification is not posted until this download finishes or fails.
                val remoteNotificationImage: Bitmap? = getBitmapFromUrl(
                    remoteMessage.data.getValue("imageURL")
                )
                // The image is optional; the notification is shown without it if loading failed
                if (remoteNotificationImage != null) {
                    mBuilder.setStyle(
                        NotificationCompat.BigPictureStyle().bigPicture(
                            remoteNotificationImage
                        )
                    )
                        .setLargeIcon(remoteNotificationImage);
                }

            }
        }


        //action and data for open url when click image or text
        if (remoteMessage.data.containsKey("refURL")) {
            // A tap opens refURL with whatever app handles ACTION_VIEW for that URI. Without the
            // key, tapping only dismisses the notification.
            val resultIntent = Intent(Intent.ACTION_VIEW).apply {
                setData(Uri.parse(remoteMessage.data.getValue("refURL")))
            }
            // Request code 0 with FLAG_CANCEL_CURRENT means a later notification with an equal
            // intent (same URI) cancels the earlier PendingIntent, so tapping the older
            // notification no longer opens the link.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            mBuilder.setContentIntent(pendingIntent)
        }
        //Build notification and issues it//
        val random = Random()
        // The id is drawn from 0 to 9999. When two notifications get the same id, the later one
        // replaces the earlier.
        val notificationId = random.nextInt(10000)
        mNotificationManager.notify(notificationId, mBuilder.build())
    }


    /**
     * Shown only when the account was logged out in the background; tapping it opens the login
     * screen.
     */
    private fun showMessageNewDeviceLoginNotification(remoteMessage: RemoteMessage) {
        val random = Random()
        val notificationId = random.nextInt(10000)
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, CHANNEL_ID)
        val intent = Intent(context, LoginActivity::class.java)
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        // No lines are added to this InboxStyle, so the title and text set below are what the
        // notification shows.
        val inboxStyle = NotificationCompat.InboxStyle()
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.drawable.ic_bell_ring)
        builder.setContentTitle(fromHtml(remoteMessage.data.getValue("title")))
        builder.setContentText(fromHtml(remoteMessage.data.getValue("message")))

        // Priority only matters before Android O; from O on, the channel's IMPORTANCE_HIGH
        // governs.
        builder.setPriority(Notification.PRIORITY_MAX)
        builder.setStyle(inboxStyle)
        builder.setAutoCancel(true)

        val notifManager =
            context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(CHANNEL_ID, "PRO SIGNAL NOTIFICATION", importance)
            // Creating a channel with an existing id does not duplicate it, so this call is
            // repeated on every post.
            notifManager!!.createNotificationChannel(notificationChannel)
            builder.setChannelId(CHANNEL_ID)
        }

        notifManager!!.notify(notificationId, builder.build())
    }


    /**
     * Tapping opens MainActivity in a fresh task with extra "notification_admin_click_id" set to
     * 5.
     */
    private fun showAdminAlertNotificationMessage(

        remoteMessage: RemoteMessage
    ) {
        val random = Random()
        val notificationId = random.nextInt(10000)

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, CHANNEL_ID_ADMIN_ALERT)
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("notification_admin_click_id", 5)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the current time masked to its low 28 bits, so toInt is never
        // negative: 0x12345678 & 0xfffffff = 0x2345678. Without FLAG_UPDATE_CURRENT, a matching
        // request code and equal intent would reuse the old PendingIntent and its old extras. The
        // time-based code keeps them apart unless two posts share the same masked millisecond.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context, (System.currentTimeMillis() and 0xfffffff).toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.drawable.ic_bell_ring)
        builder.setContentTitle(fromHtml(remoteMessage.data.getValue("title")))
        builder.setPriority(Notification.PRIORITY_MAX)
        // No content text is set. The collapsed view shows only the title, and the full HTML
        // message appears when the notification is expanded.
        builder.setStyle(
            NotificationCompat.BigTextStyle().bigText(
                fromHtml(
                    remoteMessage.data.getValue("message")
                )
            )
        )
        builder.setAutoCancel(true)

        val notifManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(CHANNEL_ID_ADMIN_ALERT, "PRO SIGNAL NOTIFICATION", importance)

            notifManager!!.createNotificationChannel(notificationChannel)
            builder.setChannelId(CHANNEL_ID_ADMIN_ALERT)
        }

        notifManager!!.notify(notificationId, builder.build())

    }


    /**
     * Posts on the recent-alert channel. The tap intent carries click id 1 plus the alert's symbol
     * and segment for MainActivity.
     */
    private fun showTriggeredAlertsNotification(
        remoteMessage: RemoteMessage
    ) {
        val random = Random()
        val notificationId = random.nextInt(10000)

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, CHANNEL_ID_RECENT_ALERT)
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(
            "notification_recent_alert_click_id",
            1
        )
        intent.putExtra("notification_recent_alert_symbol", remoteMessage.data.getValue("symbol"))
        intent.putExtra(
            "notification_recent_alert_segment",
            remoteMessage.data.getValue("segment")
        )
        Log.e("NAction", "Intent created")
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same time-derived request code as the admin notification, so each alert's PendingIntent
        // keeps its own symbol and segment extras.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context, (System.currentTimeMillis() and 0xfffffff).toInt(), intent, PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.drawable.ic_bell_ring)
        builder.setContentTitle(fromHtml(remoteMessage.data.getValue("title")))
        builder.setPriority(Notification.PRIORITY_MAX)
        builder.setStyle(
            NotificationCompat.BigTextStyle().bigText(
                fromHtml(
                    remoteMessage.data.getValue("message")
                )
            )
        )
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true)

        val notifManager =
            context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(CHANNEL_ID_RECENT_ALERT, "PRO SIGNAL NOTIFICATION", importance)

            notifManager!!.createNotificationChannel(notificationChannel)
            builder.setChannelId(CHANNEL_ID_RECENT_ALERT)
        }

        notifManager!!.notify(notificationId, builder.build())

    }

    /**
     * New tokens are not stored or sent anywhere here.
     */
    override fun onNewToken(token: String) {

    }



    /**
     * Fetches the user's watchlists and replaces the local watchlist table. A null body or an
     * error flag leaves the table unchanged, and network failures are ignored.
     */
    private fun getWatchList() {
        val apiService: ApiInterface? =
            ApiClient.client?.create(ApiInterface::class.java)

        val call = apiService?.getMarketWatchList(
            preferenceUtils.userID,
            "Bearer " + preferenceUtils.token
        )

        call?.enqueue(object : Callback<GetMarketWatchListResponse> {
            override fun onResponse(
                call: Call<GetMarketWatchListResponse>,
                response: Response<GetMarketWatchListResponse>
            ) {
                // A missing body ends the callback before any field or table is touched.
                val model: GetMarketWatchListResponse = response.body() ?: return
                marketWatchListResult = model.data

                if (!model.error) {

                    arrayListMarketWatchDetails = java.util.ArrayList()
                    for (i in marketWatchListResult!!.indices) {
                        val watchlistDetailsModel = WatchlistDetailsModel()
                        // Two passes put default entries first and keep server order within each
                        // group. Server order A(0), B(1), C(0) is stored as B, A, C. Entries whose
                        // isdefault is neither 0 nor 1 are left out.
                        if (marketWatchListResult!![i].isdefault!!.toInt() == 1) {
                            watchlistDetailsModel.mwName = marketWatchListResult!![i].title!!
                            watchlistDetailsModel.mwID = marketWatchListResult!![i].id!!
                            arrayListMarketWatchDetails.add(watchlistDetailsModel)
                        }
                    }

                    for (i in marketWatchListResult!!.indices) {
                        val marketWatchModel = WatchlistDetailsModel()
                        if (marketWatchListResult!![i].isdefault!!.toInt() == 0) {
                            marketWatchModel.mwName = marketWatchListResult!![i].title!!
                            marketWatchModel.mwID = marketWatchListResult!![i].id!!
                            arrayListMarketWatchDetails.add(marketWatchModel)
                        }
                    }

                    //clearing the table
                    dbHelper.deleteMarketWatchlist()

                    //inserting the watchlist ids and name into db
                    dbHelper.insertMarketWatchlist(arrayListMarketWatchDetails)

                }
            }

            override fun onFailure(call: Call<GetMarketWatchListResponse>, t: Throwable) {

            }
        })

    }

    /**
     * Refetches the market scanner list with the bearer token only, then replaces the local
     * scanner table.
     */
    private fun getMarketScanner() {
        val apiService: ApiInterface? =
            ApiClient.client?.create(ApiInterface::class.java)

        val call = apiService?.getMarketScanner(
            "Bearer " + preferenceUtils.token
        )

        call?.enqueue(object : Callback<MarketScannerResponse> {
            override fun onResponse(
                call: Call<MarketScannerResponse>,
                response: Response<MarketScannerResponse>
            ) {
                val model: MarketScannerResponse = response.body() ?: return

                if (!model.error) {

                    val marketScannerResults: ArrayList<MarketScannerResult>? = model.data

                    //clearing the table
                    dbHelper.deleteMarketScannerList()

                    // An empty list leaves the table empty, since the delete has already run.
                    // Kotlin's toString on a null field stores the text "null".
                    if (marketScannerResults!!.size != 0) {
                        for (result in marketScannerResults) {
                            dbHelper.addMarketScanner(
                                result.id.toString(),
                                result.name.toString(),
                                result.image.toString(),
                                result.indictors_order.toString()
                            )
                        }
                    }

                }
            }

            override fun onFailure(call: Call<MarketScannerResponse>, t: Throwable) {

            }
        })

    }


    /**
     * Refetches the user's active recent alerts and replaces the local recent-alert table. A null
     * body, an error flag or a failure leaves the table unchanged.
     */
    private fun getActiveRecentAlerts() {
        val apiService: ApiInterface? =
            ApiClient.client?.create(ApiInterface::class.java)

        val call = apiService?.getActiveRecentAlerts(
            preferenceUtils.userID,
            "Bearer " + preferenceUtils.token
        )

        call?.enqueue(object : Callback<GetActiveRecentAlertsResponse> {
            override fun onResponse(
                call: Call<GetActiveRecentAlertsResponse>,
                response: Response<GetActiveRecentAlertsResponse>
            ) {
                val getActiveRecentAlertsResponse: GetActiveRecentAlertsResponse =
                    response.body() ?: return

                if (!getActiveRecentAlertsResponse.error) {
                    val getActiveRecentAlertsResults =
                        getActiveRecentAlertsResponse.data

                    // The table is cleared before the loop, so a null data field or a null alert
                    // field throws after rows have been deleted.
                    dbHelper.deleteAllRecentAlertsList()

                    for (alertsResult in getActiveRecentAlertsResults!!) {
                        // The last column joins time and type with a space: time "15" and type "M"
                        // are stored as "15 M".
                        dbHelper.addRecentAlerts(
                            alertsResult.id!!,
                            alertsResult.segment!!,
                            alertsResult.symbol!!,
                            alertsResult.name!!,
                            alertsResult.is_name()!!,
                            alertsResult.time + " " + alertsResult.type
                        )
                    }

                }
            }

            // Failures are silently ignored, so the table keeps its previous contents.
            override fun onFailure(call: Call<GetActiveRecentAlertsResponse>, t: Throwable) {

            }
        })

    }

}
