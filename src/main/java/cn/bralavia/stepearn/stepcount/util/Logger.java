/*
 * Static logging helper. A throwable is expanded into its message followed by one entry per stack
 * frame, and each entry is passed to the string overload. A shared file writer is closed on
 * finalization if one was opened.
 */
package cn.bralavia.stepearn.stepcount.util;

import android.database.Cursor;

import java.io.FileWriter;
import java.util.Date;

public abstract class Logger
{
	private static final String APP = "StepLogger";

	private static FileWriter fw = null;
	private static final Date date = new Date();

	public static void log(Throwable t){
		log(t.getMessage());
		StackTraceElement[] stack = t.getStackTrace();
		for (StackTraceElement s : stack) {
			log(s.toString());
		}
	}
	public static void log(String msg)
	{

	}

	public static void log(Cursor cursor) {

	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (fw != null) {
				fw.close();
			}
		}finally {
			super.finalize();
		}

	}
}
