/*
 * Keeps a self-renewing chain of daily and hourly alarms whose broadcasts go to AlarmReceiver and
 * come back here as actions. On ACTION_INITIAL, it reads the last-run times saved in preferences
 * and either schedules each alarm for the rest of its period or fires it at once if the period has
 * passed. The day action saves its time, schedules itself 24 hours later and refreshes the session
 * id. The hour action only saves its time and reschedules one hour ahead. Every intent, whatever
 * its action, ends by releasing the wakeful intent.
 */
package com.brivovia.gamecenter.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.receiver.AlarmReceiver;
import com.brivovia.gamecenter.util.LogUtils;

/**
 * 定时任务
 *
 */
public class AlarmIntentService extends IntentService {
    /**
     * The day and hour action strings also serve as preference keys for each task's last run time,
     * which is how ACTION_INITIAL finds them again.
     */
    public static final String ACTION_INITIAL = "ACTION_INITIAL";
    public static final String ACTION_RESTART_INTERVAL = "ACTION_RESTART_INTERVAL";
    public static final String ACTION_DAY_INTERVAL = "ACTION_DAY_INTERVAL";
    public static final String ACTION_HOUR_INTERVAL = "ACTION_HOUR_INTERVAL";
    private final int RESTART_TIME = 30 * 1000;

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // The same AlarmManager is used both for scheduling and, through the shared
        // PendingIntents, for replacing earlier alarms.
        final AlarmManager alaramMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent;
        final long curTime = System.currentTimeMillis();
        if (action != null && action.equals(ACTION_INITIAL)) {
            //如果服务出现异常重启，处理定时任务
            LogUtils.i("init alarm task");
            // A missing key reads as 0, so on the first run the delay equals the whole epoch time,
            // which is above 24h, and the task fires at once.
            long dayTime = Prefs.getSharedPreferences().getLong(ACTION_DAY_INTERVAL, 0);
            long dayTimeDelay = curTime - dayTime;
            pendingIntent = getSchedulerPendingIntent(this, ACTION_DAY_INTERVAL);
            // Example: the last run was 20h ago, so delay = 20h and the alarm is set for curTime +
            // 4h, exactly 24h after that run. A negative delay from a clock set backwards also
            // lands here and schedules more than 24h ahead.
            if (dayTimeDelay < 24 * 60 * 60 * 1000) {
                //上次更新和本次启动时间间隔小于24H，下次执行离上次更新时间超过24就立即执行
                alaramMgr.set(AlarmManager.RTC_WAKEUP, curTime + 24 * 60 * 60 * 1000 - dayTimeDelay, pendingIntent);
            } else {
                // send() delivers the broadcast now instead of waiting for an alarm.
                try {
                    //立即发送出去
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }

            long hourTime = Prefs.getSharedPreferences().getLong(ACTION_HOUR_INTERVAL, 0);
            long hourTimeDelay = curTime - hourTime;
            pendingIntent = getSchedulerPendingIntent(this, ACTION_HOUR_INTERVAL);
            // Same rule with a 1h period: a run 45 min ago gives an alarm 15 min from now.
            if (hourTimeDelay < 60 * 60 * 1000) {
                //上次更新和本次启动时间间隔小于1H，下次执行离上次更新时间超过1小时就立即执行
                alaramMgr.set(AlarmManager.RTC_WAKEUP, curTime + 60 * 60 * 1000 - hourTimeDelay, pendingIntent);
            } else {
                try {
                    //立即发送出去
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        } else if (action != null && action.equals(ACTION_DAY_INTERVAL)) {
            //刷新session
            LogUtils.i("Start alarm task by day");
            // The time is stored before rescheduling, so a later ACTION_INITIAL measures its delay
            // from this run.
            Prefs.putObj(ACTION_DAY_INTERVAL, System.currentTimeMillis());
            pendingIntent = getSchedulerPendingIntent(this, ACTION_DAY_INTERVAL);
            // Because getSchedulerPendingIntent returns an equal PendingIntent for the same
            // action, set() replaces any alarm still pending for this task rather than adding a
            // second one.
            alaramMgr.set(AlarmManager.RTC_WAKEUP, curTime + 24 * 60 * 60 * 1000, pendingIntent);
            AccountManager.getInstance().refreshSessionId();
        } else if (action != null && action.equals(ACTION_HOUR_INTERVAL)) {
            LogUtils.i("Start alarm task by hour");
            Prefs.putObj(ACTION_HOUR_INTERVAL, System.currentTimeMillis());//上次更新时间
            pendingIntent = getSchedulerPendingIntent(this, ACTION_HOUR_INTERVAL);
            alaramMgr.set(AlarmManager.RTC_WAKEUP, curTime + 60 * 60 * 1000, pendingIntent);
        } else if (action != null && action.equals(ACTION_RESTART_INTERVAL)) {

        }
        // Must run for every action, including unknown ones, so the wake lock taken for the
        // wakeful broadcast is released.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    /**
     * Request code 0 is shared by all actions; the action string alone keeps the day and hour
     * PendingIntents apart, and FLAG_UPDATE_CURRENT reuses the existing one for a repeated action.
     */
    public static PendingIntent getSchedulerPendingIntent(Context context, String action) {
        //构造intent，并以action做过滤项
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        intentAlarm.setAction(action);
        //发送给AlarmReceiver的广播
        PendingIntent pdIntentAlarm = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        return pdIntentAlarm;
    }
}
