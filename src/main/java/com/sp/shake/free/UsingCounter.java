/*
 * Limits use to ONE_DAY_USING_COUNT times per calendar day, keeping the last-use date and a count
 * in the default preferences. When the stored date is earlier than today the count is reset; then
 * the count is incremented. The eleventh call on the same day shows the limit toast and returns
 * false without storing anything.
 */
package com.sp.shake.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UsingCounter {
	private static int ONE_DAY_USING_COUNT = 10;
	
	private static boolean count(Context context) {
		boolean success = false;
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SimpleDateFormat dateFormat;
		try {
			dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			// Formatting and then parsing truncates the current time to midnight, so dates are
			// compared by day only.
			Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
			String lastUsingDateStr = pref.getString(context.getString(R.string.pref_key_using_date), null);
			if (lastUsingDateStr == null) {
				pref.edit().putString(context.getString(R.string.pref_key_using_date), dateFormat.format(currentDate)).commit();
			} else {
				Date lastUsingDate = dateFormat.parse(lastUsingDateStr);
				if (lastUsingDate.before(currentDate)) {
					pref.edit().putString(context.getString(R.string.pref_key_using_date), dateFormat.format(currentDate))
							.putInt(context.getString(R.string.pref_key_using_count), 0).commit();
				}
			}
		} catch (ParseException e) {
			// ignore
		}
		
		int count = pref.getInt(context.getString(R.string.pref_key_using_count), 0);
		count++;
		if (count > ONE_DAY_USING_COUNT) {
			Toast.makeText(context, R.string.toast_using_count_limit_message, Toast.LENGTH_LONG).show();
			Toast.makeText(context, R.string.toast_using_count_limit_message, Toast.LENGTH_LONG).show();
		} else {
			pref.edit().putInt(context.getString(R.string.pref_key_using_count), count).commit();
			success = true;
		}
		
		return success;
	}
}
