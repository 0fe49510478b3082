/*
 * Application subclass that sets up process-wide static state at startup: device-type constants,
 * default connection strings, the current device type, a single-thread executor and a storage
 * directory. onCreate stores the instance, creates the pool, then calls init, which picks external
 * storage when mounted or the app's files directory otherwise. Other code reads these public
 * static fields directly.
 */
package com.melbelio.jinxingda.base;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {

	public static final int DEV_TYP_NULL = 0;
	public static final int DEV_TYP_WIFI_LINUX = 1;
	public static final int DEV_TYP_WIFI_LINUX_OSD = 2;
	public static final int DEV_TYP_G58 = 3;
	public static final int DEV_TYP_BULETOOTH = 5;
	public static final int DEV_TYP_JIELI = 6;//杰理

	public static String mPath = null;
	public static ExecutorService sPool;
	public static String connectPathHttp = "http://192.168.11.10/ch1";
	public static String connectPathSF = "sf://192.168.11.10:54188";
	public static String mDeviceIP = "192.168.11.10";
	/**
	 * Defaults to the DEV_TYP_JIELI device type until other code assigns a different value.
	 */
	public static int mDeviceType = DEV_TYP_JIELI;
	public static byte[] mStream = null;

	private static MyApplication mApplication;
	public static String SSID = null;
	@Override
	public void onCreate() {
		// Set before init runs, because init's fallback branch reads mApplication.
		mApplication = this;
		super.onCreate();
		// 创建线程池
		sPool = Executors.newSingleThreadExecutor();
		// init needs mApplication to be set first; if it is called before onCreate, the fallback
		// branch fails when storage is not mounted.
		init();
	}
	public static void init() {
		// mPath is on external storage when it is mounted, else in the app's own files.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// Is
																						// SDCard
																						// exist?
			mPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/JINXINGDA/";
		} else {
			mPath = mApplication.getFilesDir().getAbsolutePath() + "/JINXINGDA/";
		}
		File file = new File(mPath);
		if (!file.exists()) {
			try {
				// mkdir creates only the last path element, so the parent directory must already
				// exist.
				file.mkdir();
			} catch (SecurityException e) {

			}
		}
	}

	public static MyApplication getInstance()
	{
		return mApplication;
	}
}
