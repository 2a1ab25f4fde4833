package com.brivovia.gamecenter.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.gamecenter.MainActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.NotificationDirectActivity;
import com.brivovia.gamecenter.OpenMarketActivity;
import com.brivovia.gamecenter.WebViewActivity;
import com.brivovia.gamecenter.pojo.NotificationUrlInfo;
import com.brivovia.gamecenter.pojo.NotificationsInfo;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public class NotificationUtil {

    @Nullable
    public static Intent createNotificationIntent(Context context,NotificationsInfo notificationsInfo,boolean isDisplaying){
        Intent intent=null;
        try {
            intent=new Intent(context, MainActivity.class);
            if (isDisplaying) {
                intent.putExtra("notification", notificationsInfo);
            }

            if (!TextUtils.isEmpty(notificationsInfo.url)){
                if (notificationsInfo.url.startsWith("market://")){
                    intent=new Intent(context,OpenMarketActivity.class);
                }else if (notificationsInfo.url.startsWith("http://")){
                    // from_primary is "gcm" when fromGcm is 1 and "msg" otherwise, and
                    // from_secondary is the code as text, so code 42 with fromGcm 1 gives "gcm"
                    // and "42".
                    Bundle breadcrumb=new Bundle();
                    String from="msg";
                    if (notificationsInfo.fromGcm==1) {
                        from="gcm";
                    }
                    breadcrumb.putString("from_primary",from);
                    breadcrumb.putString("from_secondary",String.valueOf(notificationsInfo.code));
                    intent=new Intent(context,WebViewActivity.class);
                    intent.putExtra("url",notificationsInfo.url);
                    intent.putExtra("breadcrumb",breadcrumb);
                }else if (notificationsInfo.url.startsWith("9game://")){

                    String from="msg";
                    if (notificationsInfo.fromGcm==1) {
                        from="gcm";
                    }
                    HashMap<String,String> statistics=new HashMap<String,String>();
                    statistics.put("primary",from);
                    statistics.put("secondary",String.valueOf(notificationsInfo.code));

                    // parseNotificationUrl returns null when the url has no "?", so a 9game url
                    // without a query produces no intent at all rather than the MainActivity
                    // fallback.
                    NotificationUrlInfo urlInfo= parseNotificationUrl(notificationsInfo.url);
                    if (urlInfo==null){
                        return null;
                    }

                    if (urlInfo.host.contains("ka.")){
//                    9game://ka.detail?gameId=2139&kaId=74177
                        if (urlInfo.host.equals("ka.detail")){
                            int gameId=0;
                            try {
                                // Concatenating with "" turns a missing parameter into the text
                                // "null", which makes valueOf throw; the empty catch leaves gameId
                                // at 0, so the gift detail still opens with id 0.
                                gameId=Integer.valueOf(""+urlInfo.params.get("gameId"));
                            }catch (Exception e){

                            }
                            long kaId=0;
                            try {
                                kaId=Long.valueOf(""+urlInfo.params.get("kaId"));
                            }catch (Exception e){

                            }
                            //统计
                            if (isDisplaying){
                                BrivoViaApplication app= BrivoViaApplication.getInstance();
                                app.addStat("btn_gift", "push", String.valueOf(gameId), String.valueOf(kaId));
                            }
                            intent=Util.createGiftDetailIntent(context, gameId,kaId);

                        }

                    }else if (urlInfo!=null&&urlInfo.host.contains("guide.")){

                        if (urlInfo.host.equals("guide.detail")){
                            long gameId=0;
                            long guideId=0;
                            try {
                                // Both ids share one try, so if gameId fails to parse, guideId is
                                // never read and stays 0, while a bad guideId keeps the gameId
                                // already parsed.
                                gameId=Long.valueOf(""+urlInfo.params.get("gameId"));
                                guideId=Long.valueOf(""+urlInfo.params.get("guideId"));
                            }catch (Exception e){

                            }

                            //统计
                            if (isDisplaying){
                                BrivoViaApplication app= BrivoViaApplication.getInstance();
                                app.addStat("btn_guide", "push", String.valueOf(gameId), String.valueOf(guideId));
                            }

                            // Only guideId reaches the intent; gameId serves just the statistic
                            // above.
                            intent=Util.createGuideDetailIntent(context, guideId);

                        }

                    }else if (notificationsInfo.url.contains("gameId")) {
                        String url = notificationsInfo.url;
                        String gameId = ""+urlInfo.params.get("gameId");
                        String urlDomain = url.substring(url.lastIndexOf("//") + 2, url.lastIndexOf("?"));
                        LogUtils.v(url + " start:" + urlDomain);
                        if (urlDomain.equals("down")) {
                            intent = Util.createDirectDownloadIntent(context, Integer.parseInt(gameId), notificationsInfo);
                            intent.putExtra("download", true);
                            intent.putExtra("gameid", Integer.parseInt(gameId));
                        } else {
                            intent = Util.creatAppDetailIntent(context, Integer.parseInt(gameId), statistics);
                        }
                    }else if (notificationsInfo.url.contains("featureId")){
                        String url=notificationsInfo.url;
                        String featureId=""+urlInfo.params.get("featureId");
                        intent=Util.createFeaturedDetailIntent(context,featureId,statistics);
                    }else if (notificationsInfo.url.contains("adapterdetail")){
                        String url=notificationsInfo.url;
                        String params=url.substring(url.lastIndexOf("=")+1, url.length());
                        intent=new Intent(context,NotificationDirectActivity.class);
                        intent.putExtra("statistics",statistics);
                        intent.putExtra("gameid",params);
                    }
                }
            }


            // The extra is attached again because the branches above may have replaced the intent
            // created first; without it, addNotificationClickState finds no notification.
            if (isDisplaying) {
                intent.putExtra("notification", notificationsInfo);
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        return intent;
    }

    /**
     * Returns the notification carried by the launching intent after recording its click, or null
     * when the intent or its "notification" extra is missing; in that case nothing is recorded.
     */
    public static NotificationsInfo addNotificationClickState(Intent fromItent){

        if (fromItent==null){
            return null;
        }
        NotificationsInfo notification=fromItent.getParcelableExtra("notification");
        if (notification==null) {
            return null;
        }
        //启动入口
        if (BrivoViaApplication.getInstance().getAppEntrance().equals("none")){
            BrivoViaApplication.getInstance().addStat("btn_visit", "push", "", "");
        }
        BrivoViaApplication.getInstance().setAppEntranceIfNone("popup");
        //将通知点击状态存入本地
        BrivoViaApplication.getInstance()
                .getBrivoViaDAO()
                .getNotificationDAO()
                .updateNotificationsClick(notification.code,1);

        //点击统计
        String action="msg_click";
        // For code 42, type 3 and fromGcm 1, the stat logged is ("gcm_click", "42", "3", "").
        if (notification.fromGcm==1){
            action="gcm_click";
        }
        BrivoViaApplication.getInstance().addStat(action, String.valueOf(notification.code), String.valueOf(notification.type), "");

        return notification;
    }
    /**
     * Logs the display event using the same gcm/msg naming rule as the click; a null notification
     * is ignored.
     */
    public static void addNotificationDisplayState(NotificationsInfo notification){

        if (notification==null){
            return;
        }
        //成功呈现　统计
        String action="msg_display_done";
        if (notification.fromGcm==1){
            action="gcm_display_done";
        }
        BrivoViaApplication.getInstance().addStat(action, String.valueOf(notification.code), String.valueOf(notification.type), "");
    }


    /**
     * 解析消息的url类容 格式 为　9game://action?param1=val1&param2=val2
     */
    public static NotificationUrlInfo parseNotificationUrl(String _url){
        NotificationUrlInfo urInfo=null;
        try {
            // Needs a non-empty url containing "?"; otherwise no object is created and null is
            // returned.
            if (!TextUtils.isEmpty(_url)&&_url.contains("?")) {
                urInfo=new NotificationUrlInfo();
                String base=_url.substring(0,_url.indexOf("?"));
                // Without "://" the split has one element, so reading baseValue[1] throws; the
                // catch then returns the object already created, with only scheme assigned.
                String[] baseValue=base.split("://");
                urInfo.scheme=baseValue[0];
                urInfo.host=baseValue[1];

                String phrams=_url.substring(_url.indexOf("?")+1, _url.length());
                if (!TextUtils.isEmpty(phrams)){
                    String[] params=phrams.split("&");
                    if (params!=null&&params.length>0){
                        for (String param:params){
                            // Only pairs that split into exactly two parts are stored: "flag",
                            // "a=" (split drops the trailing empty piece) and "a=b=c" are all
                            // skipped.
                            String[] _paramsVal=param.split("=");
                            if (_paramsVal!=null&&_paramsVal.length==2) {
                                urInfo.params.put(_paramsVal[0], _paramsVal[1]);
                            }
                        }
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return urInfo;
    }

}
