// Stand-in for the Tencent ad SDK's download service (an ad service): logs the app it was asked
// to download; nothing is downloaded.
package com.qq.e.comm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("gdt_mob_log", "download " + intent.getStringExtra("apptitle") + " " + intent.getStringExtra("url"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
