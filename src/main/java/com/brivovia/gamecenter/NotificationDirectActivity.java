/*
 * Opens a game's details page from a tapped notification, then finishes without showing any UI of
 * its own. It reads the comma-separated "gameid" extra and the "statistics" map and passes both to
 * Util.openAppDetails. Any exception, such as a non-numeric id, is printed and swallowed so that
 * finish still runs.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.util.Util;

import java.util.HashMap;

/**
 * 通知直接打开的页面
 */
public class NotificationDirectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> hashMap = (HashMap<String, String>) intent.getSerializableExtra("statistics");
			try {
				String gamidStr = intent.getStringExtra("gameid");
				if (!TextUtils.isEmpty(gamidStr)) {
					String[] gameids = gamidStr.split(",");
					// A single id is opened as it is, and the map is passed on unchanged.
					if (gameids.length == 1){
						int gameid = Integer.parseInt(gameids[0]);
						Util.openAppDetails(this, gameid, hashMap, "");
					}else if(gameids.length > 1){
						NetworkState mNetworkState = NetworkUtil.getNetworkState(getApplicationContext());
						// With several ids, the network type picks one: for "12,34", 2G opens 12
						// and any other state opens 34, and the push-origin flags are added to the
						// map.
						if(mNetworkState == NetworkState.NET_2G){
							int gameid = Integer.parseInt(gameids[0]);
							hashMap.put("from_gcm", String.valueOf(intent.getIntExtra("from_gcm", 0)));
							hashMap.put("from_push_service", String.valueOf(true));
							Util.openAppDetails(this, gameid, hashMap, "");
						}else{
							int gameid = Integer.parseInt(gameids[1]);
							hashMap.put("from_gcm", String.valueOf(intent.getIntExtra("from_gcm", 0)));
							hashMap.put("from_push_service", String.valueOf(true));
							Util.openAppDetails(this, gameid, hashMap, "");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		finish();

	}

}
