/*
 * onReceive copies the action and payload, then does all its work on a background task. A GCM
 * intent carries one message; a pull intent makes the receiver fetch the list itself. parse fills
 * a NotificationsInfo, with defaults for missing fields. handle then decides on storage and
 * display by checking, in order: the code against stored messages, whether a link can be built,
 * the status, and the validity window. show runs on the main thread, posts the notification once
 * without images, then starts one image load per non-empty URL. Any exception in the background
 * task is only printed.
 */
package com.brivovia.gamecenter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.brivovia.community.R;
import com.brivovia.gamecenter.AlarmHandlerActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.NotificationDAO;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.listener.LargeImageListener;
import com.brivovia.gamecenter.network.HttpClientWrapper;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives push messages: one JSON message from GCM (action ACTION_GCM) or the list pulled from
 * the main API (action ACTION_PULL). New messages are stored in notifications_tb and shown as a
 * notification (plain, or the custom_push_notification layouts) or as the lock-screen
 * AlarmHandlerActivity.
 */
public class NotificationsBroadcast extends BroadcastReceiver {

    /**
     * Matched in onReceive; an intent with any other action does nothing.
     */
    public static final String ACTION_GCM = "com.brivovia.gamemanager.gcm";
    public static final String ACTION_PULL = "com.brivovia.gamemanager.notifications.push.start.service";

    /** notify_type values. */
    private static final int NOTIFY_CUSTOM = 1;
    private static final int NOTIFY_BIG_IMAGE = 2;
    private static final int NOTIFY_LOCK_SCREEN = 3;

    /**
     * Slot order follows the order of URLs in the icons field.
     */
    private static final int[] ICON_IDS = {R.id.notification_icon1, R.id.notification_icon2,
            R.id.notification_icon3, R.id.notification_icon4, R.id.notification_icon5};

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is kept for the background task, which runs after onReceive has
        // returned.
        final Context app = context.getApplicationContext();
        final String action = intent.getAction();
        final String data = intent.getStringExtra("notifictionsData");
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // A GCM intent without a payload is dropped.
                    if (ACTION_GCM.equals(action) && !TextUtils.isEmpty(data)) {
                        // The second parse argument marks the source: 1 for a GCM message, 0 for
                        // pulled ones.
                        handle(app, parse(new JSONObject(data), 1));
                    } else if (ACTION_PULL.equals(action)) {
                        pull(app);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the pending messages of the main API and handles each one.
     */
    private static void pull(Context context) throws Exception {
        StringBuilder url = NetService.buildUrl(context, "/notifications.html");
        // The stored package list is URL-encoded and sent as pkgs; when nothing is stored, an
        // empty value is sent.
        url.append("&pkgs=").append(Util.urlEncode(Prefs.getSharedPreferences()
                .getString(Prefs.PRE_NOTIFICATION_APP_LIST_STR, "")));
        HttpEntity entity = null;
        try {
            HttpResponse response = HttpClientWrapper.getHttpClient().execute(new HttpGet(URI.create(url.toString())));
            entity = response.getEntity();
            // A non-200 status or an empty body ends the pull without handling anything; the
            // finally block still runs.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
                return;
            }
            JSONObject json = new JSONObject(NetService.readInputStreamAsString(entity.getContent()));
            JSONArray list = json.optJSONArray("data");
            // The null check in the loop condition means a missing "data" array handles nothing. A
            // list entry that is not an object throws and ends the loop for the remaining entries.
            for (int i = 0; list != null && i < list.length(); i++) {
                handle(context, parse(list.getJSONObject(i), 0));
            }
        } finally {
            // Runs on every exit, including the early return and any exception.
            Util.closeHttpEntity(entity);
        }
    }

    private static NotificationsInfo parse(JSONObject o, int fromGcm) {
        // Missing fields read as 0 or an empty string. The exceptions are show_time, which
        // defaults to now, and status, which defaults to 1 so a message without a status counts as
        // active.
        return new NotificationsInfo(o.optInt("code"), o.optInt("type"), o.optString("title"),
                o.optString("content"), o.optLong("show_time", System.currentTimeMillis()), o.optString("url"),
                o.optInt("status", 1), o.optLong("valid_start"), o.optLong("valid_end"),
                o.optString("show_start"), o.optString("show_end"), fromGcm, o.optInt("notify_type"),
                o.optString("icon_url"), o.optString("icon_big_url"), o.optString("icons"),
                o.optInt("download_btn_show"), o.optInt("has_dpk"), o.optString("category"));
    }

    /**
     * Stores the message; a message seen before is only updated (its click state stays) and not
     * shown again. Withdrawn (status 0) or out-of-date messages are not shown. A message whose link
     * opens nothing is neither stored nor shown, as the message center could not open it either.
     */
    private static void handle(final Context context, final NotificationsInfo info) {
        NotificationDAO dao = BrivoViaApplication.getInstance().getBrivoViaDAO().getNotificationDAO();
        // Duplicates are detected by code alone: a second message with code 7 only refreshes the
        // stored row and is never displayed.
        if (dao.getNotificationsForShowByCode(info.code) != null) {
            dao.updateNotificationsStatus(info);
            return;
        }
        // The link check comes before insertion, so a message that cannot be opened never enters
        // the table.
        if (NotificationUtil.createNotificationIntent(context, info, false) == null) {
            return;
        }
        // Stored before the status and time checks, so withdrawn or not-yet-valid messages are
        // still recorded and later copies count as duplicates.
        dao.insertNotifications(info);
        long now = System.currentTimeMillis();
        // A bound of 0 means no bound. With valid_start 0 and a valid_end in the past the message
        // is hidden; with both 0 it shows at any time.
        if (info.status == 0 || (info.valid_start > 0 && now < info.valid_start)
                || (info.valid_end > 0 && now > info.valid_end)) {
            return;
        }
        // Lock-screen messages open an activity instead of posting a notification, and the message
        // travels in the "data" extra.
        if (info.notify_type == NOTIFY_LOCK_SCREEN) {
            Intent intent = new Intent(context, AlarmHandlerActivity.class);
            intent.putExtra("data", info);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The display is recorded just as for a posted notification.
            NotificationUtil.addNotificationDisplayState(info);
            return;
        }
        // Built again with true as the third argument; this intent, not the one from the earlier
        // check, becomes the tap target.
        final Intent target = NotificationUtil.createNotificationIntent(context, info, true);
        if (target == null) {
            return;
        }
        // Image loading goes through Volley's ImageLoader, which must run on the main thread.
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(context, info, target);
            }
        });
    }

    private static void show(Context context, NotificationsInfo info, Intent target) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The request code is the message code, so each message gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras when a code repeats, and FLAG_IMMUTABLE is
        // required from API 31.
        PendingIntent pi = PendingIntent.getActivity(context, info.code, target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(info.title)
                .setContentText(info.content)
                .setTicker(info.title)
                .setWhen(info.show_time)
                .setAutoCancel(true)
                .setContentIntent(pi);
        RemoteViews views = null;
        // Any other notify_type keeps the standard layout and gets no images.
        if (info.notify_type == NOTIFY_CUSTOM) {
            views = new RemoteViews(context.getPackageName(), R.layout.custom_push_notification);
            views.setTextViewText(R.id.tvNotifTitle, info.title);
            views.setTextViewText(R.id.tvNotifText, info.content);
        } else if (info.notify_type == NOTIFY_BIG_IMAGE) {
            views = new RemoteViews(context.getPackageName(), R.layout.custom_push_notification2);
            // The download button shows only when download_btn_show is exactly 1.
            views.setViewVisibility(R.id.notify_download, info.download_btn_show == 1 ? View.VISIBLE : View.GONE);
        }
        if (views != null) {
            // Both custom layouts share the time view; the show time is formatted as 24-hour HH:mm
            // in the device's default time zone.
            views.setTextViewText(R.id.tvNotifTime,
                    new SimpleDateFormat("HH:mm", Locale.US).format(new Date(info.show_time)));
            builder.setContent(views);
        }
        Notification notification = builder.build();
        // Posting under the message code means a later post for the same code replaces this
        // notification instead of adding one.
        nm.notify(info.code, notification);
        NotificationUtil.addNotificationDisplayState(info);
        // Standard notifications have no image views, so nothing more is loaded.
        if (views == null) {
            return;
        }
        // Each loaded image is set into the layout and the notification posted again.
        if (info.notify_type == NOTIFY_CUSTOM) {
            loadImage(nm, views, info, notification, info.icon_url, R.id.notification_left_icon);
            // The icons field is a comma-separated list. "a.png, b.png" gives two entries, each
            // trimmed before loading; an empty field gives none and hides the icon row.
            String[] icons = TextUtils.isEmpty(info.icons) ? new String[0] : info.icons.split(",");
            views.setViewVisibility(R.id.notification_icons, icons.length > 0 ? View.VISIBLE : View.GONE);
            // Only five slots exist: slots beyond the list are hidden, and URLs past the fifth are
            // ignored.
            for (int i = 0; i < ICON_IDS.length; i++) {
                views.setViewVisibility(ICON_IDS[i], i < icons.length ? View.VISIBLE : View.GONE);
                if (i < icons.length) {
                    loadImage(nm, views, info, notification, icons[i].trim(), ICON_IDS[i]);
                }
            }
        } else {
            // The big-image layout loads a small icon and a background image.
            loadImage(nm, views, info, notification, info.icon_url, R.id.small_icon);
            loadImage(nm, views, info, notification, info.icon_big_url, R.id.image_bg);
        }
    }

    private static void loadImage(NotificationManager nm, RemoteViews views, NotificationsInfo info,
            Notification notification, String url, int viewId) {
        // An empty URL starts no load, so its view keeps the layout's default content.
        if (!TextUtils.isEmpty(url)) {
            VolleyImageLoaderUtil.getInstance().loadImageForCallback(url,
                    new LargeImageListener(nm, views, info.code, viewId, notification));
        }
    }
}
