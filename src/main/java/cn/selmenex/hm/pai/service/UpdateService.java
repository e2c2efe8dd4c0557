/*
 * Downloads an install package on a worker thread, then hands it to the system installer.
 * onStartCommand checks the url and starts the thread. download streams the file to disk and
 * reports progress, failure or completion through one notification id, so each state replaces the
 * one before. The volatile downloading flag is shared by the main thread and the worker: it is set
 * before the thread starts and cleared in download's finally, and after that the service stops
 * itself. Every start returns START_NOT_STICKY, so the system does not restart the service after
 * killing it.
 */
package cn.selmenex.hm.pai.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import cn.selmenex.hm.pai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：downloads the file at the "url" extra with a progress notification, then opens
 * the system installer for it (the finished notification opens it again). A start that comes while
 * a download is running is ignored.
 */
public class UpdateService extends Service {
	private static String tag = UpdateService.class.getSimpleName();

	private static final int NOTIFICATION_ID = 102;

	private NotificationManager notificationManager;
	/**
	 * Volatile because it is set on the main thread and cleared on the worker.
	 */
	private volatile boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null || "".equals(url)) {
			Log.w(tag, "没有下载地址");
			// Stops only when idle; stopping here during a download would end the service while
			// its thread is still writing.
			if (!downloading) {
				stopSelf();
			}
			return START_NOT_STICKY;
		}
		if (downloading) {
			return START_NOT_STICKY;
		}
		// Set before the thread starts, so a second start arriving meanwhile is refused by the
		// check above.
		downloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String url) {
		String appName = getString(R.string.app_name);
		// Shows 0% right away, before the connection is opened.
		showProgress(appName, 0);
		// The name comes from the url, and FileOutputStream overwrites an earlier file of the same
		// name.
		File apkFile = new File(getDownloadDir(), getFileName(url));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(60 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the server sends no length; then total > 0 fails
			// and the notification stays at 0%.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// The notification is updated only when the whole percent changes.
					if (total > 0) {
						// Long arithmetic keeps done * 100 from overflowing: 4,096,000 of
						// 8,192,000 bytes gives 409,600,000 / 8,192,000 = 50.
						int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							showProgress(appName, percent);
						}
					}
				}
			} finally {
				// Closed before onDownloaded runs, so the installer opens a fully written file.
				out.close();
				in.close();
			}
			Log.d(tag, String.format("下载完成：%s", apkFile));
			onDownloaded(appName, apkFile);
		} catch (IOException e) {
			Log.e(tag, String.format("下载失败：%s", url), e);
			// Removes the partial file so no broken package is left behind.
			apkFile.delete();
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentTitle(appName + "更新")
					.setContentText("下载失败，请稍后重试")
					.setAutoCancel(true)
					.getNotification();
			// The same id replaces the ongoing progress notification, which could not be swiped
			// away, with one that can be dismissed.
			notificationManager.notify(NOTIFICATION_ID, notification);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// In finally, so any outcome, including an unexpected exception, lets the next start
			// be accepted.
			downloading = false;
			stopSelf();
		}
	}

	private void showProgress(String appName, int percent) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(appName + "更新")
				.setContentText("正在下载 " + percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true)
				.getNotification();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Opens the installer at once and leaves a notification that opens it again.
	 */
	private void onDownloaded(String appName, File apkFile) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file: URI pointing at the downloaded package.
		install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service, which has no task of its own.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// FLAG_UPDATE_CURRENT replaces the data of an existing matching PendingIntent with this
		// Intent's.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(appName + "更新")
				.setContentText("下载完成，点击安装")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.getNotification();
		notificationManager.notify(NOTIFICATION_ID, notification);

		startActivity(install);
	}

	/**
	 * The app's folder on external storage, which the installer can read; internal storage when
	 * none is mounted.
	 */
	private File getDownloadDir() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The last part of the url if it names an .apk, otherwise "update.apk".
	 */
	private String getFileName(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// A path ending in "/app.apk" gives "app.apk"; one ending in "/download", or with no path
		// at all, gives "update.apk".
		if (name == null || !name.endsWith(".apk")) {
			name = "update.apk";
		}
		return name;
	}
}
