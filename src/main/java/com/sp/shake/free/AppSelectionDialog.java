/*
 * Lets the user pick apps from a checkbox list and hands the picked ones to a callback. show
 * gathers launcher and home activities, deduplicated by class name, and drops any whose class name
 * is in the exception list. It then loads labels and icons on a worker thread while a progress
 * dialog shows. The worker posts to the supplied Handler, which sorts the list and shows it in an
 * AlertDialog where tapping a row toggles its selection; OK passes the selected entries to the
 * listener.
 */
package com.sp.shake.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppSelectionDialog {
	
	/**
	 * One activity entry. appName and icon stay null when the PackageManager cannot find the
	 * activity, and selection holds its checkbox state.
	 */
	public static class App {
		public String packageName;
		public String className;
		public String appName;
		public boolean selection;
		public Drawable icon;
	}
	
	public interface OnClickListener {
		public void onClick(List<App> selectAppList);
	}
	
	private Context mContext;
	private OnClickListener mOnClickListener;
	private Handler mHandler;
	private List<App> mExceptionList;
	
	public AppSelectionDialog(Context context, OnClickListener onClickListener, Handler handler, List<App> exceptionList) {
		mContext = context;
		mOnClickListener = onClickListener;
		mHandler = handler;
		
		mExceptionList = exceptionList;
	}
	
	public void show() {
		final List<App> allAppList = getAppPackageList();
		
		// Removing an item shifts later items left, so i-- re-checks the same index. With [A,B,C]
		// and B excluded, B is removed at i=1, i drops to 0, and the loop's increment lands on C
		// at index 1.
		for (int i = 0; i < allAppList.size(); i++) {
			for (int j = 0; j < mExceptionList.size(); j++) {
				if (allAppList.get(i).className.equals(mExceptionList.get(j).className)) {
					allAppList.remove(i);
					i--;
					break;
				}
			}
		}
		
		final ProgressDialog progressDlg = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_msg_loading_apps), true);
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				PackageManager pm = mContext.getPackageManager();
				for (int i = 0; i < allAppList.size(); i++) {
					App app = allAppList.get(i);
					try {
						// A NameNotFoundException leaves appName and icon null, and the sort and
						// adapter then fall back to the package name.
						app.appName = pm.getActivityInfo(new ComponentName(app.packageName, app.className), 0).loadLabel(pm).toString();
						app.icon = pm.getActivityInfo(new ComponentName(app.packageName, app.className), 0).loadIcon(pm);
					} catch (NameNotFoundException e) {}
				}
				
				// Dialogs and views are built inside this Runnable, so mHandler must deliver on
				// the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDlg.dismiss();
						
						// Sorting app list
						Collections.sort(allAppList, new Comparator<App>() {
							@Override
							public int compare(App lhs, App rhs) {
								String leftName = lhs.appName == null ? lhs.packageName : lhs.appName;
								String rightName = rhs.appName == null ? rhs.packageName : rhs.appName;
								// compareTo is case-sensitive, so "Zoo" sorts before "apple"
								// because uppercase letters have lower char values.
								return leftName.compareTo(rightName);
							}
						});
						
						final ApplicationAdapter appAapter = new ApplicationAdapter(mContext, R.layout.application_dialog_item, allAppList);
						
						ListView appListView = new ListView(mContext);
						appListView.setAdapter(appAapter);
						appListView.setBackgroundColor(0xFFFFFFFF);
						appListView.setCacheColorHint(0xFFFFFFFF);
						appListView.setScrollingCacheEnabled(false);
						appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								App app = appAapter.getItem(position);
								// This only flips the flag; notifyDataSetChanged redraws the row
								// so that getView sets the checkbox from it.
								app.selection = !app.selection;
								appAapter.notifyDataSetChanged();
							}
						});
						
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(R.string.dialog_title_apps);
						builder.setView(appListView);
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Entries are collected in the sorted display order. An empty list
								// is still passed if nothing was checked, while Cancel calls
								// nothing.
								List<App> selectAppList = new ArrayList<App>();
								for (int i = 0; i < allAppList.size(); i++) {
									App app = allAppList.get(i);
									if (app.selection)
										selectAppList.add(app);
								}
								mOnClickListener.onClick(selectAppList);
							}
						});
						builder.setNegativeButton(R.string.dialog_cancel, null);
						
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
			}
		});
		workThread.start();
	}
	
	/**
	 * Returns launcher activities followed by home-screen activities. An activity that matches
	 * both intents appears twice and is deduplicated later.
	 */
	public List<ActivityInfo> getAllApps() {
	    List<ActivityInfo> allApps = new ArrayList<ActivityInfo>();
	    List<ResolveInfo> ri;
	    
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    PackageManager pm = mContext.getPackageManager();
	    ri = pm.queryIntentActivities(mainIntent, 0); 
	    
	    Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
	    homeIntent.addCategory(Intent.CATEGORY_HOME);
	    homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    ri.addAll(pm.queryIntentActivities(homeIntent, 0));

	    for (int i = 0; i < ri.size(); i++)
	    	allApps.add(ri.get(i).activityInfo);
	    
	    return allApps;
	}
	
	private List<App> getAppPackageList() {
		List<App> list = new ArrayList<App>();
		List<ActivityInfo> activityList = getAllApps();
		for (int i = 0; i < activityList.size(); i++) {
			App app = new App();
			app.packageName = activityList.get(i).packageName;
			app.className = activityList.get(i).name;
			// Entries are keyed by class name only, so a later entry with the same class name as
			// an earlier one is dropped. isIncluded scans linearly, which makes this quadratic in
			// the activity count.
			if (isIncluded(list, app) == false)
				list.add(app);
		}
		
		return list;
	}
	
	private boolean isIncluded(List<App> list, App app) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).className.equals(app.className))
				return true;
		}
		return false;
	}
	
	static class ApplicationAdapter extends ArrayAdapter<App> {
		private int resource;
		
		public ApplicationAdapter(Context _context, int _resource, List<App> _items) {
			super(_context, _resource, _items);
			resource = _resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			// Reuses convertView when the list offers one and inflates the row layout only for new
			// rows.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(resource, null);
			} else
				view = convertView;
			
			App app = getItem(position);
			
			TextView nameText = (TextView)view.findViewById(R.id.app_name_text);
			ImageView imageView = (ImageView)view.findViewById(R.id.app_icon_imageview);
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.app_checkbox);
			
			if (app.appName == null)
				nameText.setText(app.packageName);
			else
				nameText.setText(app.appName);
			
			checkBox.setChecked(app.selection);
			imageView.setImageDrawable(app.icon);

			return view;
		}
	}
}
