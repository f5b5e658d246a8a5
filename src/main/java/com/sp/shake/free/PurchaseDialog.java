/*
 * Static helpers that send the user from the free app to a store. showWithInfoMessage shows a
 * notice whose OK button leads to showStoreList. showStoreList checks for three alternative
 * stores: one by whether any activity resolves its URI, two by installed package name. It always
 * adds the market entry last. With only the market entry it opens the market directly; otherwise a
 * list dialog dispatches on the chosen label.
 */
package com.sp.shake.free;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDialog {
	public static void showWithInfoMessage(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_notice);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.dialog_message_free);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showStoreList(context);
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		// Back can't dismiss the notice; only OK or cancel closes it.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	/**
	 * 어플리케이션의 ComponentName 리턴 
	 * 
	 * @param packageName 패키지명
	 * @return 매치되는 패키지명이 있으면 컴포넌트명을 리턴하고, 
	 * 			매치되는 패키지명이 없으면 null을 리턴한다. 
	 */
	private static ComponentName getComponentName(Context context, String packageName) 
	{
		// Matches launcher activities only, and returns the first one found for the package in
		// PackageManager's order.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		PackageManager manager = context.getPackageManager();
		
		List<ResolveInfo> appResolveList = 
			manager.queryIntentActivities(intent, 0);
		
		for (int i = 0; i < appResolveList.size(); i++) 
		{
		
			if (appResolveList.get(i).activityInfo.packageName.equals(packageName))
			{
				ComponentName componentName = new ComponentName(packageName, 
						appResolveList.get(i).activityInfo.name);
					                                                   
				return componentName;
			}
		}
		
		return null;
	}
	
	private static boolean isInstalledPackage(Context context, String packageName) {
		boolean isInstalled = false;
		PackageManager pm = context.getPackageManager();
		// Linear scan of every installed package; the loop stops at the first name match.
		List<PackageInfo> list = pm.getInstalledPackages(0);
		for(int i=0; i<list.size(); i++) {
			if(list.get(i).packageName.equals(packageName)) {
				isInstalled = true;
				break;
			}
		}
		
		return isInstalled;
	}

	public static void showStoreList(final Context context) {
		final List<String> storeList = new ArrayList<String>();
		final Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sp.shake"));
		final Intent tIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tstore://PRODUCT_VIEW/0000035201/0"));

		// 티스토어
		List<ResolveInfo> resList = context.getPackageManager().queryIntentActivities(tIntent, 0);
		// The store counts as present if at least one activity can handle its URI.
		if(resList.size()>0) {
			storeList.add("티스토어(400원,폰결제)");
		}
		
		// 올레마켓
		if(isInstalledPackage(context, "com.kt.olleh.istore")) {
			storeList.add("올레마켓(400원,폰결제)");
		}
		
		// 오즈 스토어
		if(isInstalledPackage(context, "android.lgt.appstore")) {
			storeList.add("오즈스토어(400원,폰결제)");
		}
		
		// The list therefore holds one to four entries, with the market always last.
		storeList.add("마켓(0.99불)");
		
		// Size 1 means no alternative store was found, so the market page opens without a dialog.
		if(storeList.size()==1) {
			context.startActivity(mIntent);
		} else {
			final String[] items = new String[storeList.size()];
			storeList.toArray(items);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("스토어");
			// Dispatch compares the item text, so these labels must match the strings added above
			// exactly.
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if(items[item].equals("티스토어(400원,폰결제)")) {
						context.startActivity(tIntent);
						Toast toast = Toast.makeText(context, 
								"티스토어는 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", 
								Toast.LENGTH_LONG);
						toast.show();
					} else if(items[item].equals("올레마켓(400원,폰결제)")) {
						ComponentName cmpName = getComponentName(context, "com.kt.olleh.istore");
						// With no launcher activity for the store, only a toast telling the user
						// how to search is shown.
						if (cmpName == null) {
							Toast toast = Toast.makeText(context, 
									"올레마켓을 실행한후 'just shake'로 검색하세요. 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", 
									Toast.LENGTH_LONG);
							toast.show();
						} else {
							Intent i = new Intent();
					        i.setAction (Intent.ACTION_MAIN);
					        i.addCategory(Intent.CATEGORY_LAUNCHER);
					        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it, and
					        // RESET_TASK_IF_NEEDED starts the store from its root.
					        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| 
					                		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					                                                                 
					        i.setComponent(cmpName);
					        context.startActivity(i);
					        
					        Toast toast = Toast.makeText(context, "검색어 : 'just shake', 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", 
									Toast.LENGTH_LONG);
					        toast.show();
        				        
					        // Toasts queue one after another, so showing the same long toast twice
					        // keeps the text up for two durations.
					        toast = Toast.makeText(context, "검색어 : 'just shake', 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", 
									Toast.LENGTH_LONG);
					        toast.show();
						}
					} else if(items[item].equals("오즈스토어(400원,폰결제)")) {
						// Same flow as the previous branch, for the other installed store package.
						ComponentName cmpName = getComponentName(context, "android.lgt.appstore");
						if (cmpName == null) {
							Toast toast = Toast.makeText(context, 
									"오즈 스토어를 실행한후 'just shake'로 검색하세요. 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", 
									Toast.LENGTH_LONG);
							toast.show();
						} else {
						
							Intent i = new Intent();
					        i.setAction (Intent.ACTION_MAIN);
					        i.addCategory(Intent.CATEGORY_LAUNCHER);
					        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| 
					                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					                                                                 
					        i.setComponent(cmpName);
					        context.startActivity(i);
					        
					        Toast toast = Toast.makeText(context, "검색어 : 'just shake', 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", 
									Toast.LENGTH_LONG);
					        toast.show();
					        
					        toast = Toast.makeText(context, "검색어 : 'just shake', 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", 
									Toast.LENGTH_LONG);
					        toast.show();
						}
					} else if(items[item].equals("마켓(0.99불)")) {
						context.startActivity(mIntent);
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
