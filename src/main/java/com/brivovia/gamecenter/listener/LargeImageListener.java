/*
 * Volley image callback for a notification built on RemoteViews. When the image loads, it puts the
 * bitmap into the given view slot. On success or failure it posts the notification again under the
 * same id.
 */
package com.brivovia.gamecenter.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 通知消息加载图片完成监听
 * 
 */
public class LargeImageListener implements ImageLoader.ImageListener {

    /**
     * Used on both callbacks to replace the notification shown under notificationId.
     */
    private NotificationManager mNotifManager;
    private RemoteViews remoteView;
    private int notificationId;
    /**
     * View id inside remoteView that receives the loaded bitmap.
     */
    private int resId;
    private Notification notification;

    public LargeImageListener(NotificationManager mNotifManager, RemoteViews remoteView, int notificationId, int resId, Notification notification) {
        this.remoteView = remoteView;
        this.notificationId = notificationId;
        this.resId = resId;
        this.notification = notification;
        this.mNotifManager = mNotifManager;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can call this first with a null bitmap when the image is not cached. The view is
        // then left unchanged, but the notification is still reposted.
        if (response.getBitmap() != null) {
            remoteView.setImageViewBitmap(resId, response.getBitmap());
        }
        // Cancelling and then notifying under the same id shows the notification again with the
        // changed RemoteViews.
        mNotifManager.cancel(notificationId);
        mNotifManager.notify(notificationId, notification);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the notification is still posted, just without the image.
        mNotifManager.cancel(notificationId);
        mNotifManager.notify(notificationId, notification);
    }

}
