/*
 * Edits a saved, ordered list of apps kept in default shared preferences as two space-separated
 * strings, one of package names and one of class names, matched by position. show loads the list
 * into a drag-and-drop list view, and tapping or long-pressing a row asks whether to delete it.
 * The add button opens AppSelectionDialog with the current list as its exclusions, and a drag
 * followed by a drop reorders entries. OK writes both strings back and calls the listener only if
 * the commit succeeds.
 */
package com.sp.shake.free;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.shake.free.AppSelectionDialog.App;
import com.sp.shake.free.DndListView.DragListener;
import com.sp.shake.free.DndListView.DropListener;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AppSwitchSettingDialog implements DragListener, DropListener {
	
	public interface OnClickListener {
		public void onClick();
	}
	
	private Context mContext;
	private Handler mHandler;
	private OnClickListener mOnClickListener;
	private AppSwitchingAdapter mAppAdapter;
	private List<App> mAppList;
	/**
	 * Set by drag and checked by drop, so a drop is applied only after a drag has been reported.
	 */
	private boolean mIsDnd;
	
	public AppSwitchSettingDialog(Context context, Handler handler, OnClickListener onClickListener) {
		mContext = context;
		mHandler = handler;
		mOnClickListener = onClickListener;
	}
	
	public void show() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.app_switch_layout, null);
		
		mAppList = AppSwitchSettingDialog.getAppSwitchingList(mContext, true);
		mAppAdapter = new AppSwitchingAdapter(mContext, R.layout.app_switching_list_dialog_item, mAppList);
		
		DndListView l = (DndListView)layout.findViewById(R.id.app_switch_listview);
		l.setCacheColorHint(0xFFFFFFFF);
		l.setScrollingCacheEnabled(false);
		l.setDragListener(this);
		l.setDropListener(this);
		l.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				showDeleteItemDialog(position);
			}
        });
		// Returning true consumes the long press, so it does not also fire as a click.
		l.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteItemDialog(position);
				return true;
			}
		});
		l.setAdapter(mAppAdapter);
		
		Button addBtn = (Button)layout.findViewById(R.id.app_switch_add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing mAppList as the exception list hides apps already chosen (matched by
				// class name), so additions made here do not duplicate them.
				AppSelectionDialog dlg = new AppSelectionDialog(mContext, new AppSelectionDialog.OnClickListener() {
					@Override
					public void onClick(List<App> selectAppList) {
						mAppList.addAll(selectAppList);
						mAppAdapter.notifyDataSetChanged();
					}
				}, mHandler, mAppList);
				dlg.show();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packangeStr = "";
				String classStr = "";
				
				// Each name is followed by a space, so two apps give "p1 p2 " and "c1 c2 ". An
				// empty list writes empty strings, which read back as an empty list.
				for (int i = 0; i < mAppList.size(); i++) {
					App app = mAppList.get(i);
					packangeStr += app.packageName + " ";
					classStr += app.className + " ";
				}
				
				Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
				if (ed.putString(mContext.getString(R.string.pref_key_running_app_package_name), packangeStr)
						.putString(mContext.getString(R.string.pref_key_running_app_class_name), classStr)
						.commit()) {
					// Skipped when commit reports failure, so the caller is told only after both
					// strings are stored.
					mOnClickListener.onClick();
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void showDeleteItemDialog(final int position) {
		// The position is captured when the dialog opens and used again on OK. appName may be null
		// for an app the PackageManager could not find.
		App app = mAppList.get(position);
		
		new AlertDialog.Builder(mContext)
				.setTitle(app.appName)
				.setMessage(R.string.dialog_message_delete_app)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAppList.remove(position);
						mAppAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}
	
	/**
	 * Rebuilds the list from the saved strings and returns an empty list if either key is missing.
	 * Passing withAppName as false skips the PackageManager lookups and leaves appName and icon
	 * null.
	 */
	public static List<App> getAppSwitchingList(Context context, boolean withAppName) {
		List<App> appList = new ArrayList<App>();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String packageStr = pref.getString(context.getString(R.string.pref_key_running_app_package_name), null);
		String classStr = pref.getString(context.getString(R.string.pref_key_running_app_class_name), null);
		if (packageStr == null || classStr == null)
			return appList;
		
		PackageManager pm = context.getPackageManager();
		
		// StringTokenizer skips trailing and repeated spaces. The two strings must hold the same
		// number of tokens, as the OK handler writes them, because the class tokenizer is advanced
		// once per package token.
		StringTokenizer packageStk = new StringTokenizer(packageStr, " ");
		StringTokenizer classStk = new StringTokenizer(classStr, " ");
		
		while (packageStk.hasMoreElements()) {
			App app = new App();
			app.packageName = packageStk.nextToken();
			app.className = classStk.nextToken();
			
			if (withAppName) {
				try {
					app.appName = pm.getActivityInfo(new ComponentName(app.packageName, app.className), 0).loadLabel(pm).toString();
					app.icon = pm.getActivityInfo(new ComponentName(app.packageName, app.className), 0).loadIcon(pm);
				} catch (NameNotFoundException e) {}
			}
			
			appList.add(app);
		}
		
		return appList;
	}
	
	@Override
	public void drag(int from, int to) {
		if (!mIsDnd)
			mIsDnd = true;
	}
	
	@Override
	public void drop(int from, int to) {
		// Moves the item by removing it and then reinserting it: with [A,B,C], moving from 0 to 2
		// gives [B,C] and then [B,C,A]. When from equals to, nothing moves and the flag stays set.
		if (mIsDnd && from != to) {
			App app =  mAppList.remove(from);
			mAppList.add(to, app);
			mIsDnd = false;
			mAppAdapter.notifyDataSetChanged();
		}
	}
	
	static class AppSwitchingAdapter extends ArrayAdapter<App> {
		private int resource;
		
		public AppSwitchingAdapter(Context _context, int _resource, List<App> _items) {
			super(_context, _resource, _items);
			resource = _resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(resource, null);
			} else
				view = convertView;
			
			App app = getItem(position);
			
			TextView nameText = (TextView)view.findViewById(R.id.app_name_text);
			ImageView imageView = (ImageView)view.findViewById(R.id.app_icon_imageview);
			TextView numText = (TextView)view.findViewById(R.id.app_switching_item_num_text);
			
			if (app.appName == null)
				nameText.setText(app.packageName);
			else
				nameText.setText(app.appName);
			
			imageView.setImageDrawable(app.icon);
			// Shows a 1-based position, so the rows renumber after every reorder or delete once
			// the adapter is notified.
			numText.setText(new StringBuilder().append(position+1).toString());

			return view;
		}
	}
}
