/*
 * Builds the launcher activity through its full lifecycle under Robolectric, then prints the
 * window title, each tab label marking the open one, the preference tree of the open tab's
 * activity and the class of the ad view. The recursive print helper indents each nested preference
 * group two spaces deeper.
 */
package com.sp.shake.free;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the manifest's launcher activity as Android does and prints what the
 * screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		// setup() runs create, start and resume, so the tabs and ad layout exist before they are
		// read.
		JustShakeMainActivity main = Robolectric.buildActivity(JustShakeMainActivity.class).setup().get();
		TabHost tabHost = main.getTabHost();
		System.out.println("Screen: " + main.getTitle());
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			TextView label = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			System.out.println("Tab " + i + ": " + label.getText() + (i == tabHost.getCurrentTab() ? " (open)" : ""));
		}
		Activity open = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("Open tab activity: " + open.getClass().getSimpleName());
		// The cast requires the open tab's activity to be a PreferenceActivity.
		print(((PreferenceActivity) open).getPreferenceScreen(), "  ");
		LinearLayout ad = (LinearLayout) main.findViewById(R.id.ad_layout);
		// Only the first child is read, so the layout must already hold a view.
		System.out.println("Ad view: " + ad.getChildAt(0).getClass().getName());
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			// Only checkbox entries get a mark: " [x]" when checked, " [ ]" otherwise.
			String check = (pref instanceof CheckBoxPreference)
					? (((CheckBoxPreference) pref).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println(indent + pref.getTitle() + check);
			if (pref instanceof PreferenceGroup) {
				// A category prints its children one level deeper, e.g. "    " under a top-level "
				// ".
				print((PreferenceGroup) pref, indent + "  ");
			}
		}
	}
}
