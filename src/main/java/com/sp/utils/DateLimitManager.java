/*
 * Reports whether a seven-day free period, counted from the first check on this device, is still
 * running. check reads a start timestamp from a marker file on external storage, creating the file
 * with the current time when absent, and then calls one listener method.
 */
package com.sp.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DateLimitManager {

	/**
	 * The marker path is computed once, when the class loads.
	 */
	private static String MARK_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.google.android.apps.maps/cache/";
	private static String MARK_FILENAME = "cache_js.1";
	/**
	 * Seven days in milliseconds is 604,800,000, which fits in int arithmetic without overflow.
	 */
	private static long FREE_TIME = 7 * 24 * 60 * 60 * 1000;
	
	public static void check(final OnCheckResultActionListener listener) {
		long start = getStartTime();
		long now = System.currentTimeMillis();
		
		// A start of 0 means the time could not be read or recorded, and it is treated as still
		// within the period.
		if (start != 0 && (now - start) >= FREE_TIME) {
			listener.onFailed();
		} else {
			listener.onSuccess();
		}
	}

	private static long getStartTime() {
		long time = 0;
		
		File f = new File(MARK_FOLDER, MARK_FILENAME);
		if (f.exists()) {
			BufferedReader in;
			try {
				in = new BufferedReader(new FileReader(f));
				// On an empty file, readLine returns null and parseLong throws, so time stays 0.
				String line = in.readLine();
				time = Long.parseLong(line);
				in.close();
			} catch (Exception e) {
			}
		} else {
			File folder = new File(MARK_FOLDER);
			folder.mkdirs();
			try {
				// A start time is returned only when this call created the file; otherwise 0 is
				// returned.
				if (f.createNewFile()) {
					BufferedWriter out = new BufferedWriter(new FileWriter(f));
					out.write(String.valueOf(System.currentTimeMillis()));
					out.close();
					time = System.currentTimeMillis();
				}
			} catch (IOException e) {
			}
		}
		
		return time;
		
	}
	
	public abstract static class OnCheckResultActionListener {
		public abstract void onSuccess();
		public abstract void onFailed();
	}

}
