/*
 * An Android service that starts a WebSocketService in onCreate, printing any exception, and
 * offers no binding.
 */
package com.brivovia.gamecenter.fastdownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class HttpServerService extends Service {
    public static void start(Context context) {
        Intent intent = new Intent(context, HttpServerService.class);
        context.startService(intent);
    }  
    
	@Override
	public void onCreate() {
		try {
			WebSocketService server = new WebSocketService();
			server.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the system to start this service again, so destroying it is followed by a new start
		// request.
		start(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
