package com.brivovia.gamecenter.network;

import android.content.Context;

import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Tells the main API server about push (GCM) registrations and fetches the sender ids to use.
 * Blocking calls: run them off the main thread.
 */
public class GCMNetService {

    /**
     * Comma-separated sender ids, leaving out the comma-separated invalidSendIds (may be null);
     * null when the server has none or cannot be reached.
     */
    public static String getGCMSendIds(Context context, String invalidSendIds) {
        StringBuilder url = NetService.buildUrl(context, "/gcm/sendids.html");
        url.append("&invalid=").append(Util.urlEncode(invalidSendIds == null ? "" : invalidSendIds));
        String body = get(url.toString());
        return body == null ? null : body.trim();
    }

    /**
     * Reports a new registration id; oldRegId is "" or "null" on a first registration.
     */
    public static void registerGCM(Context context, String regId, String sendId, String oldRegId) {
        StringBuilder url = NetService.buildUrl(context, "/gcm/register.html");
        url.append("&regid=").append(Util.urlEncode(regId));
        url.append("&sendid=").append(Util.urlEncode(sendId));
        url.append("&oldregid=").append(Util.urlEncode(oldRegId));
        get(url.toString());
    }

    /**
     * Reports that the registration id (or the sender id) changed.
     */
    public static void updateRegisterGCM(Context context, String newRegId, String oldRegId,
            String oldSendId, String newSendId) {
        StringBuilder url = NetService.buildUrl(context, "/gcm/update.html");
        url.append("&regid=").append(Util.urlEncode(newRegId));
        url.append("&oldregid=").append(Util.urlEncode(oldRegId));
        url.append("&oldsendid=").append(Util.urlEncode(oldSendId));
        url.append("&sendid=").append(Util.urlEncode(newSendId));
        get(url.toString());
    }

    /**
     * Body of a 200 answer, otherwise null.
     */
    private static String get(String url) {
        HttpEntity entity = null;
        try {
            HttpResponse response = HttpClientWrapper.getHttpClient().execute(new HttpGet(URI.create(url)));
            entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity != null) {
                return NetService.readInputStreamAsString(entity.getContent());
            }
        } catch (Exception e) {
            LogUtils.e("gcm request failed: " + url, e);
        } finally {
            Util.closeHttpEntity(entity);
        }
        return null;
    }
}
