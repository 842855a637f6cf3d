package com.landalia.global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.f.net.Logger;

/**
 * Copies the app's log (logcat) into files/log/logcat.txt while it runs; started and stopped by
 * the action com.selbenix.gplay.w2.service.LOGCAT.
 */
public class LogService extends Service {
	private Process process;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (process == null) {
			try {
				File dir = new File(getFilesDir(), "log");
				dir.mkdirs();
				final File file = new File(dir, "logcat.txt");
				process = new ProcessBuilder("logcat", "-v", "time").redirectErrorStream(true).start();
				final InputStream in = process.getInputStream();
				new Thread() {
					@Override
					public void run() {
						byte[] buffer = new byte[4096];
						try (OutputStream out = new FileOutputStream(file, true)) {
							int n;
							while ((n = in.read(buffer)) > 0) {
								out.write(buffer, 0, n);
								out.flush();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				Logger.error("LogService", "logcat not started: " + e);
				process = null;
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
}
