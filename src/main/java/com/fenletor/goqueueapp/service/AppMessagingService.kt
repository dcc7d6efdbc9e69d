/*
 * Turns each incoming FCM data message into a system notification. The title, body, img_url and
 * open_action values are read from the message's data map, and an image is downloaded when a URL
 * is present. Tapping the notification opens MainActivity with the action as an extra. API 26 and
 * above use a channel-based Notification.Builder, while older versions use NotificationCompat.
 * Both paths increment two counters in the default SharedPreferences: requestCode keeps each
 * PendingIntent distinct, and notificationId keeps each notification separate instead of replacing
 * the previous one.
 */
package com.fenletor.goqueueapp.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.preference.PreferenceManager
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.ui.activity.main.MainActivity

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class AppMessagingService : FirebaseMessagingService() {
    private val TAG = AppMessagingService::class.java.simpleName
    /**
     * These fields hold the values of the message currently being handled and are overwritten by
     * each call to onMessageReceived.
     */
    var receiveMessage = ""
    var imageUrl = ""
    var action = ""
    var title = ""
    var bitmap: Bitmap? = null
    val imageLoader = ImageLoader.getInstance()
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        //check remoteMessage.data
        if (!remoteMessage!!.data.isEmpty()) {

            Log.i(TAG + "Message data payload : ", remoteMessage.data.toString() + "")
            // A missing key becomes an empty string.
            title = remoteMessage.data["title"].orEmpty()
            receiveMessage = remoteMessage.data.get("body").orEmpty()
            imageUrl = remoteMessage.data.get("img_url").orEmpty()
            action = remoteMessage.data.get("open_action").orEmpty()

            // The image download blocks this call until it finishes. getBitmapFromUrl returns null
            // on any failure, and in that case the notification is shown without a large icon.
            if (!imageUrl.isEmpty()) {
                bitmap = getBitmapFromUrl(imageUrl)
            }
            // Notification channels exist only from API 26 (O), so those versions need a channel
            // id. Older versions take the compat path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendNotificationInVersionOreo(receiveMessage, bitmap, action, title)
            }
            else {
                sendNotification(receiveMessage, bitmap, action, title)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("WrongConstant")
    private fun sendNotificationInVersionOreo(messageBody: String, image: Bitmap?, action: String, title: String) {
        // The counter is incremented and saved before use. For example, a stored value of 4
        // becomes 5, 5 is persisted, and 5 is the request code. Distinct request codes stop the
        // PendingIntents of different notifications from matching, so each one keeps its own
        // open_action extra.
        val requestCodePreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        var requestCode = requestCodePreferences.getInt("requestCode", 0)
        val requestCodeEditor: SharedPreferences.Editor
        requestCodeEditor = requestCodePreferences.edit()
        requestCodeEditor.putInt("requestCode", ++requestCode).apply()
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are cleared and the
        // intent is delivered to that existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("open_action", action)
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, on the first tap.
        val pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
            PendingIntent.FLAG_ONE_SHOT)
        val mNotificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //NotificationChannel
        val mChannel: NotificationChannel
        // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
        // notifications.
        mChannel = NotificationChannel(
            getString(R.string.default_notification_channel_id),
            getString(R.string.default_notification_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        )
        mChannel.description = getString(R.string.default_notification_channel_name)
        mChannel.enableLights(true)
        mChannel.enableVibration(true)
        mChannel.lightColor = Color.RED
        //Notification
        val notificationBuilder = Notification.Builder(
            this,
            getString(R.string.default_notification_channel_id)
        )
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher) //use correct icon
            .setColor(ContextCompat.getColor(this, R.color.colorMainWhite))
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setChannelId(getString(R.string.default_notification_channel_id))
            .setContentIntent(pendingIntent)
        if (image != null) notificationBuilder.setLargeIcon(image)
        //generate notificationID
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // On first use, the stored default of 0 is pre-incremented, so the first notification id
        // is 1. Each later message gets the next number, so earlier notifications stay visible.
        var notificationID = preferences.getInt("notificationId", 0)
        val notificationEditor: SharedPreferences.Editor
        notificationEditor = preferences.edit()
        notificationEditor.putInt("notificationId", ++notificationID).apply()

        //send push
        mNotificationManager.createNotificationChannel(mChannel)
        mNotificationManager.notify(notificationID, notificationBuilder.build())
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: String, image: Bitmap?, action: String, title: String) {
        val requestCodePreferences =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        var requestCode = requestCodePreferences.getInt("requestCode", 0)
        val requestCodeEditor: SharedPreferences.Editor
        requestCodeEditor = requestCodePreferences.edit()
        requestCodeEditor.putInt("requestCode", ++requestCode).apply()
        Log.i("requestCode", requestCode.toString())
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("open_action", action)
        val pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
            PendingIntent.FLAG_ONE_SHOT)
        val notificationBuilder = NotificationCompat.Builder(this)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher) //use correct icon
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        if (image != null) notificationBuilder.setLargeIcon(image)
        // ContextCompat.getColor is used from API 21. Older versions fall back to
        // Resources.getColor, which needs no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.color =
                ContextCompat.getColor(this, R.color.colorMainWhite) //use correct color
        } else {
            notificationBuilder.color =
                resources.getColor(R.color.colorMainWhite) //use correct color
        }
        // intent.extras is non-null here because open_action was just added with putExtra.
        Log.d("PendingIntent", intent.extras!!.get("open_action").toString())
        //generate notificationID
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        var notificationID = preferences.getInt("notificationId", 0)
        val notificationEditor: SharedPreferences.Editor
        notificationEditor = preferences.edit()
        notificationEditor.putInt("notificationId", ++notificationID).apply()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationID, notificationBuilder.build())
    }
    /**
     * Opens an HTTP(S) connection, decodes the response stream into a Bitmap, closes the stream
     * with use, and then disconnects in finally. Any exception returns null after its stack trace
     * is printed. This covers a malformed URL, an I/O error, or a non-HTTP URL whose connection
     * fails the cast. BitmapFactory.decodeStream also yields null when the bytes are not a
     * decodable image.
     */
    fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput
            val input: InputStream = connection.inputStream
            try { input.use { BitmapFactory.decodeStream(it) } } finally { connection.disconnect() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }
}
