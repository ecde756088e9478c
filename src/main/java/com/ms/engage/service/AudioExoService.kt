/*
 * Plays one audio URL in a started service through a shared ExoPlayer and shows an ongoing custom
 * notification with a play/pause button and a close button. onStartCommand handles two kinds of
 * intent: one carrying "url" and "name" extras, which starts or switches the track, and a bare
 * action ("play", "pause", "stop") sent by the notification buttons or stopPlaying. handleAction
 * builds the player lazily or toggles playWhenReady. Each state change calls updatePendingIntents
 * and then updateNotification, so the button's intent always carries the next action and its icon
 * matches. onDestroy releases the player, removes the notification and hides the activity's bottom
 * player.
 */
package com.ms.engage.service

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.widget.FontDrawable

class AudioExoService : Service(), AudioService.AudioCallbackListener, Player.EventListener {
    /**
     * url is the latest requested source; preparedUrl is the source the current player was built
     * from, and onStartCommand compares the two to decide whether to rebuild.
     */
    private var url = ""
    private var preparedUrl = ""
    /**
     * The same id is used for startForeground, notify and cancel, so each update replaces the one
     * notification.
     */
    private val notificationId = 101
    private var notificationManager: NotificationManagerCompat? = null
    private var actionIntent: PendingIntent? = null
    private var stopIntent: PendingIntent? = null
    private var channelId = "media_playback_channel"

    /**
     * Icon bitmaps are built in onCreate and are null until then; each RemoteViews update takes
     * whatever value they hold at that moment.
     */
    var stop: Bitmap? = null
    var play: Bitmap? = null
    var pause: Bitmap? = null

    /**
     * Set on stop or destroy so that onPlayerStateChanged stops redrawing a "pause" notification
     * while the service is being torn down.
     */
    var isStopSelf: Boolean = false


    /**
     * action is what the play button will send next. While playing it is "pause", so a tap sends a
     * pause intent, and handleAction then rebuilds the intents with "play". Both PendingIntents
     * use request code 0, but they differ by Intent action, so they stay distinct.
     */
    private fun updatePendingIntents(action: String) {
        var actionIntent: Intent
        actionIntent = Intent(this, AudioExoService::class.java)
        actionIntent.putExtra("action", true)
        actionIntent.action = action
        this.actionIntent =
            PendingIntent.getService(this, 0, actionIntent, 0)

        val stopIntent = Intent(this, AudioExoService::class.java)
        stopIntent.action = "stop"
        this.stopIntent =
            PendingIntent.getService(this, 0, stopIntent, 0)

    }

    /**
     * action picks the icon: "play" shows the play glyph (paused state) and "pause" shows the
     * pause glyph. With forcePlayer on API 26+ the notification is posted through startForeground;
     * otherwise it is posted with notify.
     */
    private fun updateNotification(action: String, forcePlayer: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = mNotificationManager.getNotificationChannel(channelId)
            // The channel is created on the first call only; later calls find it by channelId.
            if (channel == null) {
                // The user-visible name of the channel.
                val name: CharSequence = "Media playback"
                // The user-visible description of the channel.
                val description = "Media playback controls"
                // Low importance keeps the repeated updates silent.
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel =
                    NotificationChannel(channelId, name, importance)
                channel.description = description
                channel.setShowBadge(false)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                mNotificationManager.createNotificationChannel(channel)
            }
        }

        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, channelId)
                .setColor(ContextCompat.getColor(this, R.color.theme_color))
        val mRemoteViews =
            RemoteViews(this.packageName, R.layout.exoplayer_notification)
        // name is the companion field, filled from the "name" extra in onStartCommand.
        mRemoteViews.setTextViewText(
            R.id.name,
            name
        )
        mRemoteViews.setImageViewBitmap(R.id.close, stop)

        // Any other action string leaves exo_play with the layout's own image.
        if (action.equals("play", ignoreCase = true)) {
            mRemoteViews.setImageViewBitmap(R.id.exo_play, play)
        } else if (action.equals("pause", ignoreCase = true)) {
            mRemoteViews.setImageViewBitmap(R.id.exo_play, pause)
        }

        mRemoteViews.setOnClickPendingIntent(R.id.exo_play, actionIntent)
        mRemoteViews.setOnClickPendingIntent(R.id.close, stopIntent)

        notificationBuilder.setContent(mRemoteViews)
            .setSmallIcon(R.drawable.app_icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(name)
            .setOngoing(true)
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    this,
                    PlaybackStateCompat.ACTION_STOP
                )
            )

        // Only onCreate passes true, so on API 26+ the service enters the foreground once and
        // later updates go through notificationManager.
        if (forcePlayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, notificationBuilder.build())
        } else {
            if (notificationManager != null) {
                notificationManager!!.notify(notificationId, notificationBuilder.build())
            }
        }
    }

    /**
     * With no player, the action is ignored: a player is built from url and starts playing. With a
     * player, the action toggles or stops it.
     */
    private fun handleAction(action: String?) {
        if (player == null) {
            Log.d("@@", "player init ")

            val trackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
            player = SimpleExoPlayer.Builder(this)
                .setTrackSelector(DefaultTrackSelector(trackSelectionFactory))
                .build()


            val uri = Uri.parse(url)
            // This is the only place preparedUrl is recorded, so it always names the source of the
            // live player.
            preparedUrl = url
            val mediaSource: MediaSource = ProgressiveMediaSource.Factory(
                (application as EngageApp).buildDataSourceFactory(
                    DefaultBandwidthMeter.Builder(
                        applicationContext
                    ).build()
                )
            ).createMediaSource(uri)
            player!!.prepare(mediaSource)
            player!!.addListener(this)

            player!!.playWhenReady = true

            updatePendingIntents("pause")
            updateNotification("pause", false)


        } else {
            // Unknown actions fall through and do nothing.
            when (action) {
                "pause" -> {
                    if (player != null) {
                        player!!.playWhenReady = false

                        updatePendingIntents("play")
                        updateNotification("play", false)
                    }
                }
                "play" -> {
                    if(player!=null) {
                        player!!.playWhenReady = true
                        updatePendingIntents("pause")
                        updateNotification("pause", false)
                    }

                }
                "stop" -> {
                    // The flag is set before stopSelf so that state callbacks fired during
                    // teardown do not repost the notification.
                    isStopSelf = true
                    stopSelf()
                }
            }

        }

    }

    /**
     * Only playWhenReady changes here; the notification follows through onPlayerStateChanged.
     */
    override fun getAudioAction(action: String) {
        if (action.equals("play", ignoreCase = true)) {
            player!!.playWhenReady = true
        } else if (action.equals("pause", ignoreCase = true)) {
            player!!.playWhenReady = false
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("service", "onCreate")

        // This must be set before updateNotification, because the non-foreground branch posts
        // through it.
        notificationManager = NotificationManagerCompat.from(this)
        updateNotification("pause", true)

        // Each icon is a 12dp black glyph from the bundled font, rendered once here and reused by
        // every notification update.
        stop = FontDrawable.Builder(this@AudioExoService, '\uf00d', "fontawesome-webfont.ttf")
            .setColor(ContextCompat.getColor(baseContext, R.color.black)).setSizeDp(12).build()
            .toBitmap()
        play = FontDrawable.Builder(this@AudioExoService, '\uf04b', "fontawesome-webfont.ttf")
            .setColor(ContextCompat.getColor(baseContext, R.color.black)).setSizeDp(12).build()
            .toBitmap()
        pause = FontDrawable.Builder(this@AudioExoService, '\uf04c', "fontawesome-webfont.ttf")
            .setColor(ContextCompat.getColor(baseContext, R.color.black)).setSizeDp(12).build()
            .toBitmap()
    }

    override fun onDestroy() {
        isStopSelf = true
        // The static player is cleared so later intents cannot reach a released instance.
        if (player != null) {
            player!!.stop()
            player!!.release()
            player = null
        }
        // On API 26+ the notification belongs to the foreground state, so stopping the foreground
        // removes it; older versions cancel it by id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true ends foreground state and removes the notification.
            stopForeground(true)
        } else {
            notificationManager!!.cancel(notificationId)

        }
        if (BaseActivity.getBaseInstance() != null)
            (BaseActivity.getBaseInstance().get() as BaseActivity).cleanPlayerBottom()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // At the end of the track the player rewinds to 0 and pauses, and the button switches to
        // play. For example, a 3-minute track that finishes shows the play icon, and a tap
        // restarts it from the beginning.
        if (playbackState == Player.STATE_ENDED) {
            player!!.seekTo(0)
            player!!.playWhenReady = false
            updatePendingIntents("play")
            updateNotification("play", false)
        } else if (playWhenReady) {
            // isStopSelf suppresses this redraw once the service is stopping.
            if (!isStopSelf) {
                updatePendingIntents("pause")
                updateNotification("pause", false)
            }
        } else {
            updatePendingIntents("play")
            updateNotification("play", false)
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onLowMemory() {
    }

    /**
     * An intent with a "url" extra selects and plays a track. Any other intent with an action is
     * treated as a button command.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d("service", "onStartCommand")
        if (intent.extras != null && intent.extras!!.containsKey("url")) {
            url = intent.extras!!.getString("url", "")
            name = intent.extras!!.getString("name", "")
            // The URL is compared exactly. A different URL with a live player releases it,
            // so handleAction builds a fresh player for the new source. Otherwise "play" resumes
            // the existing player, or creates one if none exists.
            if (preparedUrl != url && player != null) {
                // Clearing and then showing the bottom player makes the activity redraw it for the
                // new track.
                player!!.release()
                player = null
                if (BaseActivity.getBaseInstance() != null)
                    (BaseActivity.getBaseInstance().get() as BaseActivity).cleanPlayerBottom()
                handleAction("play")
                if (BaseActivity.getBaseInstance() != null)
                    (BaseActivity.getBaseInstance().get() as BaseActivity).showPlayerBottom()
            } else {
                handleAction("play")
                if (BaseActivity.getBaseInstance() != null)
                    (BaseActivity.getBaseInstance().get() as BaseActivity).showPlayerBottom()
            }
            // START_NOT_STICKY means the system does not recreate the service after killing it.
            return Service.START_NOT_STICKY
        } else if (intent.action != null) {
            // Commands arriving with no player are ignored, so a late notification tap after
            // release does not build a player from the old url.
            if (player != null)
                handleAction(intent.action)
        }
        return Service.START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        // Below API 26, onDestroy is called directly to release the player and cancel the
        // notification when the task is swiped away. The service itself is not stopped by this
        // call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            onDestroy()
        }
        super.onTaskRemoved(rootIntent)
    }

    companion object {
        const val TAG = "AudioExoService"

        /**
         * This is static so other code can check whether playback exists without binding, since
         * onBind returns null.
         */
        @SuppressLint("StaticFieldLeak")
        var player: SimpleExoPlayer? = null
        var name: String = ""

        /**
         * Sends a "pause" intent instead of touching the player directly, so the same handleAction
         * path also updates the notification. Nothing is sent when no player exists.
         */
        fun stopPlaying(activity: Activity) {
            if (player != null) {
                val actionIntent: Intent
                actionIntent = Intent(activity, AudioExoService::class.java)
                actionIntent.putExtra("action", true)
                actionIntent.action = "pause"
                activity.startService(actionIntent)
            }
        }
    }
}
