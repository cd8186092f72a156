package com.solrarex.mycircle.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Background service started by the home screens. Once started, and then every minute, it sends
 * the broadcast com.solrarex.mycircle.refresh.home, on which the main tab screen fetches the
 * circle notices. Starting it again keeps the one running timer.
 */
public class MyCircleService extends Service {

	private static final String REFRESH_HOME = "com.solrarex.mycircle.refresh.home";
	private static final long INTERVAL = 60 * 1000;

	private Handler handler = new Handler();
	/**
	 * Guards against a second chain: without it every start command would post poll again, and the
	 * broadcasts would come once per start each minute.
	 */
	private boolean running = false;

	private Runnable poll = new Runnable() {
		public void run() {
			sendBroadcast(new Intent(REFRESH_HOME));
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			// Posted without a delay, so the first refresh goes out at once and later ones follow
			// INTERVAL apart.
			handler.post(poll);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Without this the handler keeps re-posting poll and broadcasting after the service is
		// gone.
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
