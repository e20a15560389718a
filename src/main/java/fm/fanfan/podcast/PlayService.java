/*
 * Runs playback as a foreground service: it shows the shared Player's state in an ongoing
 * notification and turns taps on that notification into Player calls. Each playback change
 * reported by the Player's listener refreshes the compact and expanded RemoteViews and registers
 * the broadcast receiver on its first call. It then either starts the foreground notification or
 * reposts it. Album art is downloaded on a background executor and handed back through a Handler,
 * which sets the image and reposts. The builder, both views, the current image URL and the bitmap
 * are shared by these paths, and the listener is attached in onCreate only after the manager,
 * channel and builder exist.
 */
package fm.fanfan.podcast;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import fm.fanfan.podcast.common.net.AsyncExecutor;
import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.entity.Song;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Clients bind to reach this instance through PlayBinder, and onStartCommand returns START_STICKY
 * so the system may recreate the service after killing it.
 */
public class PlayService extends Service {

    private static final String TAG = "PlayService";

    /**
     * Action - 播放/暂停
     */
    private static final String ACTION_PLAY_TOGGLE = "fm.fanfan.podcast.music.ACTION.PLAY_TOGGLE";

    /**
     * Action - 播放上一首
     */
    private static final String ACTION_PLAY_LAST = "fm.fanfan.podcast.music.ACTION.PLAY_LAST";

    /**
     * Action - 播放下一首
     */
    private static final String ACTION_PLAY_NEXT = "fm.fanfan.podcast.music.ACTION.PLAY_NEXT";

    /**
     * Action - 关闭服务
     */
    private static final String ACTION_STOP_SERVICE = "fm.fanfan.podcast.music.ACTION.STOP_SERVICE";

    /**
     * Action - 打开主页
     */
    private static final String ACTION_LAUNCHER = "fm.fanfan.podcast.music.ACTION_LAUNCHER";

    /**
     * Static, so it is shared across service instances; initNotification replaces it in onCreate
     * and whenever notifyPlayStatusChanged finds no posted notification.
     */
    private static NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Null until the first playback change starts the foreground notification; the stop action
     * sets it back to null so the next change calls startForeground again.
     */
    private Notification notification;

    // 通知 ID
    private static final int NOTIFICATION_ID = 1;

    // 自定义通知
    private RemoteViews remoteViews;
    private RemoteViews bigRemoteViews;
    /**
     * The same id is used to create the channel and to build notifications on O and later, so the
     * two must stay equal.
     */
    private String channelId = "fanfan";

    private final Binder binder = new PlayBinder();
    private Player player;

    private PlaybackListener playStatusListener = new PlaybackListener() {

        @Override
        public void onPlaybackChanged() {
            Logger.logError(TAG, "---------notifyPlayStatusChanged------4------");
            notifyPlayStatusChanged();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // On O and later a notification must name an existing channel, so the channel is created
        // before initNotification builds with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();

        }
        Logger.logError(TAG, "");



        // The Player is a process-wide singleton; the service only listens to it and is detached
        // in onDestroy.
        player = Player.getInstance();

        player.setPlaybackListener(playStatusListener);

        // Builds the builder and both views up front so that a later repost or the album-image
        // handler finds them in place.
        initNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logError(TAG, "-----onStartCommand-------");
        return START_STICKY;
    }

    //用户绑定后被调用onBind函数
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered lazily, and unregistering one that was never registered
        // throws IllegalArgumentException, hence the flag check.
        if (receiverRegistered) {
            unregisterReceiver(receiver);
        }
        player.clearPlaybackListener(playStatusListener);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // High importance with no sound and a single zero vibration entry; these channel settings
        // apply to every repost made on each playback change.
        NotificationChannel notificationChannel = new NotificationChannel(
                channelId, "fanfan 通知", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(false);
        notificationChannel.setSound(null, null);
        notificationChannel.setVibrationPattern(new long[]{0});
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
    }

    private void initNotification() {
        Logger.logError(TAG, "---------createNotification----------");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel-less constructor is used below O, where channels do not exist.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        // Both getters also refresh the views from the Player's current state and may start an
        // album-image download.
        final RemoteViews remoteViews = getRemoteViews();
        final RemoteViews bigRemoteViews = getBigRemoteViews();

        // Tapping the notification body sends ACTION_LAUNCHER as a broadcast, which
        // onActionReceived turns into opening MainActivity.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_LAUNCHER), 0);

        notificationBuilder
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(bigRemoteViews)
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setOngoing(true);


    }

    /**
     * Called for every playback status change. It registers the action receiver on the first
     * call, refreshes both RemoteViews, and reposts the notification.
     */
    private void notifyPlayStatusChanged() {
        Logger.logError(TAG, "---------notifyPlayStatusChanged------5------");
        registerActionReceiver(this);
        getBigRemoteViews();
        getRemoteViews();
        // A null notification means nothing is shown yet, either on first use or after the stop
        // action, so the builder is rebuilt and the service goes to the foreground; otherwise the
        // existing notification is simply replaced by id.
        if (notification == null || notificationBuilder == null) {
            Logger.logError(TAG, "---------notifyPlayStatusChanged------6------");
            initNotification();
            notification = notificationBuilder.build();
            startForeground(NOTIFICATION_ID, notification);
        } else {
            Logger.logError(TAG, "---------notifyPlayStatusChanged------7------");
            try {
                notification = notificationBuilder.build();
                notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
                notificationManager.notify(NOTIFICATION_ID, notification);
                Logger.logError(TAG, "---------notifyPlayStatusChanged------8------");
            } catch (Exception e) {
                Logger.logError(TAG, "showNotification --->" + e.toString());
                e.printStackTrace();
            }
        }
    }

    // region RemoteViews

    private RemoteViews getBigRemoteViews() {
        // The view is created and its buttons bound only once; its contents are refreshed on every
        // call.
        if (bigRemoteViews == null) {
            bigRemoteViews = new RemoteViews(getPackageName(), R.layout.remote_view_music_player_big);
            bindRemoteViewActions(bigRemoteViews);
        }

        updateRemoteViews(bigRemoteViews);
        return bigRemoteViews;
    }

    private RemoteViews getRemoteViews() {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.remote_view_music_player);
            bindRemoteViewActions(remoteViews);
        }

        updateRemoteViews(remoteViews);
        return remoteViews;
    }

    /**
     * Each button gets a broadcast PendingIntent for its own action, and the receiver registered
     * in registerActionReceiver dispatches these to onActionReceived.
     */
    private void bindRemoteViewActions(RemoteViews remoteView) {
        remoteView.setImageViewResource(R.id.image_view_close, R.drawable.ic_remote_view_close);
        remoteView.setImageViewResource(R.id.image_view_play_last, R.drawable.ic_remote_view_play_last);
        remoteView.setImageViewResource(R.id.image_view_play_next, R.drawable.ic_remote_view_play_next);


        remoteView.setOnClickPendingIntent(R.id.button_close,
                createActionPendingIntent(ACTION_STOP_SERVICE));
        remoteView.setOnClickPendingIntent(R.id.button_play_last,
                createActionPendingIntent(ACTION_PLAY_LAST));
        remoteView.setOnClickPendingIntent(R.id.button_play_next,
                createActionPendingIntent(ACTION_PLAY_NEXT));
        remoteView.setOnClickPendingIntent(R.id.button_play_toggle,
                createActionPendingIntent(ACTION_PLAY_TOGGLE));

        updatePlayModeVisibility(remoteView);

    }

    /**
     * Sets the play/pause icon from isPlaying, fills title and anchor text, and uses the cached
     * bitmap only when it belongs to the current song's image URL; otherwise it starts a download
     * whose result arrives later through the handler.
     */
    private void updateRemoteViews(RemoteViews remoteView) {
        // 播放/暂停
        remoteView.setImageViewResource(R.id.image_view_play_toggle,
                player.isPlaying() ? R.drawable.ic_remote_view_pause : R.drawable.ic_remote_view_play);

        updatePlayModeVisibility(remoteView);

        Song playSong = player.getCurrentSong();

        if (playSong != null) {
            remoteView.setTextViewText(R.id.text_view_name, playSong.getTitle());
            remoteView.setTextViewText(R.id.text_view_artist, playSong.getAnchor());

            // currentImageUrl starts empty, so the first song with a non-empty URL goes to
            // loadAlbumImage; a null URL also goes there and is ignored.
            if (currentImageUrl.equals(playSong.getTitleImageUrl()) && albumBitmap != null) {
                remoteView.setImageViewBitmap(R.id.image_view_album, albumBitmap);
            } else {
                loadAlbumImage(playSong.getTitleImageUrl());
            }
        }
    }

    /**
     * Previous and next are shown only for TYPE_FILE sources; INVISIBLE rather than GONE keeps
     * their space in the layout.
     */
    public void updatePlayModeVisibility(RemoteViews remoteView) {
        int visibility = 0;
        if (player.getCurrentType() == Player.SourceType.TYPE_FILE) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        remoteView.setViewVisibility(R.id.image_view_play_last, visibility);
        remoteView.setViewVisibility(R.id.image_view_play_next, visibility);
    }

    /**
     * All actions share request code 0 and flags 0, yet they yield distinct PendingIntents because
     * the intents differ in action.
     */
    private PendingIntent createActionPendingIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
    }

    // endregion

    //show album image
    public void loadAlbumImage(String iconUrl) {
        // A repeat call with the URL already recorded returns at once, whether that download is
        // still running or has finished. The URL is recorded before the task starts, so a second
        // call during the download is skipped.
        if (iconUrl != null) {
            if (this.currentImageUrl.length() > 0 && this.currentImageUrl.equals(iconUrl)) {
                Logger.logError(TAG, "正在加载图片，不进行二次加载");
                return;
            }
            Logger.logError(TAG, "---------------开始加载图片------------------");
            this.currentImageUrl = iconUrl;
            AsyncExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        // The "appLogo" value downloads nothing and leaves the bitmap null, so the
                        // handler shows the launcher icon.
                        if (currentImageUrl.equals("appLogo")) {
                            albumBitmap = null;
                        } else {
                            String imageUrl = currentImageUrl;
                            if (!imageUrl.startsWith("http")) {
                                imageUrl = "http:" + imageUrl;
                            }
                            Logger.logError(TAG, "加载图片" + currentImageUrl);
                            URL url = new URL(imageUrl);

                            //采样
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // The image is fetched twice: this first request reads only its bounds
                            // to choose a sample size, and the second below decodes the pixels.
                            opts.inSampleSize = calculateInSampleSize(url, opts, 150, 150);

                            URLConnection conn = url.openConnection();
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            // calculateInSampleSize left inJustDecodeBounds true on these same
                            // options; without resetting it, decodeStream would return no bitmap.
                            opts.inJustDecodeBounds = false;
                            albumBitmap = BitmapFactory.decodeStream(is, null, opts);
                            is.close();
                            Logger.logError(TAG, "加载图片下载完成");
                        }


                    } catch (IOException e) {
                        albumBitmap = null;
                        Logger.logError(TAG, "通知栏加载图片异常：" + e.toString());
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        albumBitmap = null;
                        Logger.logError(TAG, "通知栏加载图片异常：" + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        albumBitmap = null;
                        Logger.logError(TAG, "通知栏加载图片异常：" + e.toString());
                        e.printStackTrace();
                    }

                    // The message is sent whatever the outcome, so the views are refreshed after
                    // every attempt; the handler does not check what.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * This handler assumes getRemoteViews and getBigRemoteViews have already built both views; any
     * exception, such as a null view, is logged and the refresh is dropped. The result is
     * posted back with notify rather than startForeground.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.logError(TAG, "---------收到消息---3------");
            try {
                // A null bitmap covers the "appLogo" case and any failed download.
                if (albumBitmap == null) {
                    bigRemoteViews.setImageViewResource(R.id.image_view_album, R.drawable.ic_launcher);
                    remoteViews.setImageViewResource(R.id.image_view_album, R.drawable.ic_launcher);
                } else {
                    bigRemoteViews.setImageViewBitmap(R.id.image_view_album, albumBitmap);
                    remoteViews.setImageViewBitmap(R.id.image_view_album, albumBitmap);
                }
                // The builder still holds these same RemoteViews objects, so building again
                // carries the new image into the posted notification.
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } catch (Exception e) {
                Logger.logError(TAG, "album image refresh --->" + e.toString());
                e.printStackTrace();
            }

            return true;
        }
    });

    /**
     * Written by the executor task and read here and in updateRemoteViews; the empty start value
     * makes the first song's image load.
     */
    private String currentImageUrl = "";
    private Bitmap albumBitmap = null;

    /**
     * Returns the per-axis shrink factor for decoding, and returns 1 (full size) if any request or
     * decode step fails. For example, a 600x400 image with a 150x150 request gives a width ratio
     * of round(4.0) = 4 and a height ratio of round(2.67) = 3. The smaller value, 3, is used so
     * neither side drops far below the requested size.
     */
    public static int calculateInSampleSize(URL url, BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        try {
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            is.close();

            final int height = opts.outHeight;
            final int width = opts.outWidth;
            Logger.logError(TAG, "图片实际宽高：" + width + " x " + height);
            // Images already within 150x150 in both dimensions keep a factor of 1.
            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round((float) height
                        / reqHeight);
                final int widthRatio = Math.round((float) width
                        / reqWidth);

                // Choose the smallest ratio as inSampleSize value
                inSampleSize = heightRatio < widthRatio ? heightRatio
                        : widthRatio;
            }

            Logger.logError(TAG, "计算后的缩小比例：" + inSampleSize);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inSampleSize;
    }


    // region Receiver

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onActionReceived(context, intent);
        }
    };

    private boolean receiverRegistered;

    private void registerActionReceiver(Context context) {
        if (receiverRegistered) {
            return;
        }
        // The flag is set before registering, so repeated calls from notifyPlayStatusChanged
        // register only once.
        receiverRegistered = true;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STOP_SERVICE);
        filter.addAction(ACTION_PLAY_LAST);
        filter.addAction(ACTION_PLAY_NEXT);
        filter.addAction(ACTION_PLAY_TOGGLE);
        filter.addAction(ACTION_LAUNCHER);
        context.registerReceiver(receiver, filter);
    }

    private void onActionReceived(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.logError(TAG, "收到广播  action = " + action);
        if (ACTION_PLAY_TOGGLE.equals(action)) {
            player.onPlayPause();
        } else if (ACTION_PLAY_NEXT.equals(action)) {
            player.setDesiredStatus(Player.Status.Playing);
            player.playNext();
        } else if (ACTION_PLAY_LAST.equals(action)) {
            player.setDesiredStatus(Player.Status.Playing);
            player.playPrevious();
        } else if (ACTION_STOP_SERVICE.equals(action)) {
            // Stop pauses playback if it is playing and removes the notification, but the service
            // itself keeps running. Clearing the notification makes the next playback change call
            // startForeground again.
            if (player.isPlaying()) {
                player.setDesiredStatus(Player.Status.Pause);
                player.pause();
            }
            stopForeground(true);
            notification = null;
        } else if (ACTION_LAUNCHER.equals(action)) {

            // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP
            // brings an existing MainActivity to the top instead of stacking another copy.
            Intent launchIntent = new Intent(PlayService.this, MainActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);

            player.requestOpenPlayerPage(true);
        }
    }

    // endregion

    // region PlayBinder

    public class PlayBinder extends Binder {
        /**
         * Gives bound clients in the same process direct access to this service instance.
         */
        public PlayService getService() {
            return PlayService.this;
        }
    }
    // endregion


}
