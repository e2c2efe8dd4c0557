/*
 * Logs every uncaught exception with the package, thread name and version, then passes it on to
 * the handler that was the default when this one was built.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录异常后交给系统原有的处理器（结束进程）。
 * Installed with Thread.setDefaultUncaughtExceptionHandler (HMApplication.initExHandler).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static String tag = CrashHandler.class.getSimpleName();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * The handler that is the default when this one is created is kept and called after logging.
	 */
	public CrashHandler(Context context) {
		this.context = context;
		// Read once here, so only the handler installed before this constructor ran is chained.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(tag, String.format("程序异常退出（%s，线程：%s，版本：%s）", context.getPackageName(), thread.getName(),
				Version.getVersionName(context)), ex);
		// When there was no earlier default, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
