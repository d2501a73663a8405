/*
 * Runs as a started, unbound service. Each start command posts a low-importance notification and
 * promotes itself to a media-projection foreground service. It then builds a MediaProjection from
 * the result code and data in the intent and passes it to ShareManager to begin recording.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import com.ss.union.sdk.videoshare.ShareManager;

/**
 * From Android 10 a screen capture must run in a foreground service: this one takes the consent
 * that ScreenRecordFragment got ("code", "data") and starts the recording.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class RecordMediaProjectService extends Service {
    private static final String CHANNEL_ID = "screen_record";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists does not make a second one, so repeating this
        // on each start is harmless.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("正在录屏")
                .build();
        // A foreground service of the media-projection type has to be running before
        // getMediaProjection is called, so this must come before the projection is requested
        // below.
        startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent data = intent.getParcelableExtra("data");
        // A missing "code" extra reads as 0.
        ShareManager.getInstance().startRecording(manager.getMediaProjection(intent.getIntExtra("code", 0), data));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
