/*
 * Turns an uncaught exception into its full stack trace text, appends that text with the time and
 * thread id to the log file, then reports the same text to the application.
 */
package com.calbenex.lib.crash;

import android.content.Context;

import com.calbenex.lib.BaseApplication;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 全局未捕获异常处理：写错误日志，再交给BaseApplication.recordEvent
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private String mLogPath;
	private Context mContext;

	/**
	 * The context's application must be a BaseApplication, because uncaughtException casts it to
	 * call recordEvent.
	 */
	public CrashHandler(String logPath, Context context) {
		mLogPath = logPath;
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		// Printing into a StringWriter captures the trace, causes included, as one string for both
		// the file and the report.
		ex.printStackTrace(new PrintWriter(trace));
		String exception = trace.toString();
		// Appends to the log file; a failed write does not stop the report below.
		try {
			FileWriter writer = new FileWriter(mLogPath, true);
			try {
				writer.write(new Date() + " thread " + thread.getId() + "\n" + exception + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((BaseApplication) mContext.getApplicationContext()).recordEvent(ex.toString(), thread.getId(), exception);
	}
}
