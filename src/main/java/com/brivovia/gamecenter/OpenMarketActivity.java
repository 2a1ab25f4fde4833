/*
 * Handles a tapped pushed message by recording entrance and click stats, then trying to open the
 * message's url as a market link before finishing. If the link can't be opened and the main
 * activity isn't running, it opens the main screen with the "popup" entrance, so the tap still
 * leads somewhere.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.Util;

public class OpenMarketActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The push visit stat is counted only while no entrance is recorded, before "popup" is
		// claimed on the next line.
		if (BrivoViaApplication.getInstance().getAppEntrance().equals("none")) {
			BrivoViaApplication.getInstance().addStat("btn_visit", "push", "", "");
		}
		BrivoViaApplication.getInstance().setAppEntranceIfNone("popup");

		NotificationsInfo notificationsInfo = (NotificationsInfo) getIntent().getParcelableExtra("notification");
		if (notificationsInfo != null) {
			String statAction = null;
			// A fromGcm value of 0 is logged as an ordinary message click, and any other value as
			// a GCM click.
			if (notificationsInfo.fromGcm == 0) {
				statAction = "00_msg_click";
			} else {
				statAction = "00_gcm_click";
			}
			BrivoViaApplication.getInstance().addStat(statAction, String.valueOf(notificationsInfo.code), String.valueOf(notificationsInfo.type),"");
			
			String url = notificationsInfo.url;
			if (!TextUtils.isEmpty(url)) {
				boolean opened = Util.openMarketUrl(this, url, null);
				if (!opened) {
					if(!BrivoViaApplication.getInstance().isMainActivityStart){
						Util.openMainActivity(this, "popup");
					}
				}
			}
		}

		finish();
	}

}
