/*
 * Builds a banner ad view from one of four ad SDKs, and swaps in a second SDK's banner when the
 * first one fails. For a Korean UI language, getAdView splits mAdFlag into digit pairs, picks one
 * pair, and builds the primary SDK's view with the pair's second digit as its fallback. Any other
 * language gets an AdMob banner with no fallback. On failure, each builder's listener finds the
 * container by adLayoutId and takes its first or last child, depending on isFirstAdded. If that
 * child is the same SDK's view, the listener replaces it with a getSingleAdView result laid out by
 * getAdViewLayoutParams, so the caller must add the returned view to that container at the
 * matching end.
 */
package com.sp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galsavan.android.ad.AdInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nbpcorp.mobilead.sdk.MobileAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class AdManager {

	/**
	 * Values for parentLayoutType; they choose which LayoutParams subclass getAdViewLayoutParams
	 * builds.
	 */
	public static final int LINEAR_LAYOUT = 0;
	public static final int FRAME_LAYOUT = 1;

	// Each pair of digits: primary ad platform, then fallback platform
	private static int mAdFlag = AdManager.DEFAULT_AD_FLAG;
	
	/**
	 * One parsed digit pair from mAdFlag: the platform built first, and the platform to fall back
	 * to.
	 */
	static class AdPlatform {
		public int adPlatform;
		public int secAdPlatform;
	}

	/**
	 * Returns an unattached ad view. adLayoutId and isFirstAdded describe where the caller will
	 * place it, so a failure listener can find and replace it later, and
	 * parentLayoutTypeForSecAdView picks the layout params for any fallback view.
	 */
	public static View getAdView(final Activity activity, final int adLayoutId, final boolean isFirstAdded, final int parentLayoutTypeForSecAdView)
	{
		View adView = null;
		// Only a Korean UI language uses the configurable flag and the Korean SDKs; every other
		// language gets the plain AdMob view in the else branch.
		if (activity.getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			String str;
			List<AdPlatform> list = new ArrayList<AdPlatform>();
			AdPlatform adPlatform;
			str = String.valueOf(mAdFlag);
			// Walks the flag two digits at a time. With an odd digit count, charAt(i + 1) throws
			// on the last lone digit and the catch drops it. Example: 62 gives one pair, primary 6
			// (AD_ADPOST) with fallback 2 (AD_GALSAVAN).
			for (int i = 0; i < str.length(); i += 2) {
				try {
					adPlatform = new AdPlatform();
					adPlatform.adPlatform = Integer.parseInt(String.valueOf(str.charAt(i)));
					adPlatform.secAdPlatform = Integer.parseInt(String.valueOf(str.charAt(i + 1)));
					list.add(adPlatform);
				} catch (Exception e) {
				}
			}
			
			// A single pair is used as is. Several pairs are picked between at random on each
			// call, so 6213 yields (6,2) or (1,3). No valid pair at all means Galsavan first with
			// AdMob as fallback.
			if (list.size() == 1)
				adPlatform = list.get(0);
			else if (list.size() > 1) {
				Random rd = new Random(System.currentTimeMillis());
				adPlatform = list.get(rd.nextInt(list.size()));
			} else {
				adPlatform = new AdPlatform();
				adPlatform.adPlatform = AD_GALSAVAN;
				adPlatform.secAdPlatform = AD_ADMOB;
			}
			
			if (adPlatform.adPlatform == AD_GALSAVAN) {
				// When both digits of a pair match, there is no real fallback, so AD_NONE is
				// passed and the listener will never replace the view; the same holds in each
				// branch below.
				if (adPlatform.adPlatform == adPlatform.secAdPlatform) {
					adView = getGalsavanAdView(activity, AD_NONE, 0, false, parentLayoutTypeForSecAdView);
				} else {
					adView = getGalsavanAdView(activity, adPlatform.secAdPlatform, adLayoutId, isFirstAdded, parentLayoutTypeForSecAdView);
				}
			} else if (adPlatform.adPlatform == AD_ADAM) {
				if (adPlatform.adPlatform == adPlatform.secAdPlatform) {
					adView = getAdamAdView(activity, AD_NONE, 0, false, parentLayoutTypeForSecAdView);
				} else {
					adView = getAdamAdView(activity, adPlatform.secAdPlatform, adLayoutId, isFirstAdded, parentLayoutTypeForSecAdView);
				}
			} else if (adPlatform.adPlatform == AD_ADMOB) {
				if (adPlatform.adPlatform == adPlatform.secAdPlatform) {
					adView = getAdmobAdView(activity, AD_NONE, 0, isFirstAdded, parentLayoutTypeForSecAdView);
				} else {
					adView = getAdmobAdView(activity, adPlatform.secAdPlatform, adLayoutId, isFirstAdded, parentLayoutTypeForSecAdView);
				}
			} else if (adPlatform.adPlatform == AD_ADPOST) {
				if (adPlatform.adPlatform == adPlatform.secAdPlatform) {
					adView = getAdPostAdView(activity, AD_NONE, 0, isFirstAdded, parentLayoutTypeForSecAdView);
				} else {
					adView = getAdPostAdView(activity, adPlatform.secAdPlatform, adLayoutId, isFirstAdded, parentLayoutTypeForSecAdView);
				}
			} else {
				// A primary digit that matches no known platform still yields a Galsavan view,
				// with no fallback.
				adView = getGalsavanAdView(activity, AD_NONE, 0, isFirstAdded, parentLayoutTypeForSecAdView);
			}
		}
		else
			adView = getAdmobAdView(activity, AD_NONE, 0, false, parentLayoutTypeForSecAdView);
		
		return adView;
	}
	
	/**
	 * Builds one platform's view with AD_NONE as its fallback, so a replacement view never
	 * triggers a further replacement; unknown platform values give Galsavan.
	 */
	private static View getSingleAdView(final Activity activity, final int adPlatform, final int parentLayoutType) {
		View adView = null;

		if (adPlatform == AdManager.AD_ADMOB) {
			adView = AdManager.getAdmobAdView(activity, AD_NONE, 0, false, parentLayoutType);
		} else if (adPlatform == AdManager.AD_GALSAVAN) {
			adView = AdManager.getGalsavanAdView(activity, AD_NONE, 0, false, parentLayoutType);
		} else if (adPlatform == AdManager.AD_ADAM) {
			adView = AdManager.getAdamAdView(activity, AD_NONE, 0, false, parentLayoutType);
		} else if (adPlatform == AdManager.AD_ADPOST) {
			adView = AdManager.getAdPostAdView(activity, AD_NONE, 0, false, parentLayoutType);
		} else {
			adView = AdManager.getGalsavanAdView(activity, AD_NONE, 0, false, parentLayoutType);
		}
		
		return adView;
	}
	
	private static View getAdmobAdView(final Activity activity,
			final int adPlatform, final int adLayoutId, final boolean isFirstAdded, final int parentLayoutType) {
		// The AdMob banner uses the fixed BANNER size and the publisher id constant.
		AdView adView = new AdView(activity, AdSize.BANNER, AD_APP_ID_ADMOB);

		adView.setAdListener(new AdListener() {

			@Override
			public void onDismissScreen(Ad arg0) {
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				// Any exception or error raised while swapping views is swallowed.
				try {
					if (adPlatform != AD_NONE) {
						View curAdView = null;
						// The container is looked up when the failure arrives, so it must still be
						// in the activity's view tree; if it is missing, nothing changes.
						ViewGroup adLayout = (ViewGroup) activity.findViewById(adLayoutId);
						if (adLayout != null) {
							if (isFirstAdded) 
								curAdView = adLayout.getChildAt(0);
							else
								curAdView = adLayout.getChildAt(adLayout.getChildCount() - 1);
							// The instanceof test keeps the handler from removing a child at that
							// end that is not an AdMob view.
							if (curAdView != null && curAdView instanceof AdView) {
								adLayout.removeView(curAdView);
								((AdView) curAdView).destroy();
								
								// The replacement is inserted at index 0 or at the end, the same
								// end the failed view was taken from.
								View secAdView = getSingleAdView(activity, adPlatform, parentLayoutType);
								adLayout.addView(secAdView,
										(isFirstAdded ? 0 : adLayout
												.getChildCount()), AdManager.getAdViewLayoutParams(activity, secAdView, parentLayoutType));
							}
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
			}

			@Override
			public void onPresentScreen(Ad arg0) {
			}

			@Override
			public void onReceiveAd(Ad arg0) {
			}

		});

		// The request is issued as soon as the view is built, so the failure callback can arrive
		// before or after the caller attaches the view.
		adView.loadAd(new AdRequest());

		return adView;
	}
	
	private static View getGalsavanAdView(final Activity activity,
			final int adPlatform, final int adLayoutId, final boolean isFirstAdded, final int parentLayoutType) {
		
		AdInfo adsInfo = new AdInfo();
		adsInfo.initData(AD_APP_ID_GALSAVAN, "cpc", "all", "all", "off", "default", "yes", 60, false);
		final com.galsavan.android.ad.AdView adView = new com.galsavan.android.ad.AdView(activity);
		adView.setAdListener(new com.galsavan.android.ad.AdListener() {

			@Override
			public void onFailedToReceiveAd(boolean arg0) {
				if (adPlatform != AD_NONE) {
					changeNewAdPlatform(activity, adPlatform, adLayoutId, isFirstAdded);
				}
			}

			@Override
			public void onReceiveAd() {
				// A received ad that is not chargeable is treated like a failure and also triggers
				// the fallback.
				if (!adView.isChargeableAd() && adPlatform != AD_NONE) {
					changeNewAdPlatform(activity, adPlatform, adLayoutId, isFirstAdded);
				}
			}

			@Override
			public void onCloseInterstitialAd() {
			}
			
			private void changeNewAdPlatform(final Activity activity,
					final int adPlatform, final int adLayoutId, final boolean isFirstAdded) 
			{
				try {
					View curAdView = null;
					ViewGroup adLayout = (ViewGroup) activity.findViewById(adLayoutId);
					if (adLayout != null) {
						if (isFirstAdded) 
							curAdView = adLayout.getChildAt(0);
						else
							curAdView = adLayout.getChildAt(adLayout.getChildCount() - 1);
						if (curAdView != null && curAdView instanceof com.galsavan.android.ad.AdView) {
							// Unlike the other SDKs, the Galsavan view is only hidden with GONE
							// and stays in the container, so when isFirstAdded is false the
							// fallback is added after it at the end.
							curAdView.setVisibility(View.GONE);
							View secAdView = AdManager.getSingleAdView(activity, adPlatform, parentLayoutType);
							adLayout.addView(secAdView,
									(isFirstAdded ? 0 : adLayout
											.getChildCount()), AdManager.getAdViewLayoutParams(activity, secAdView, parentLayoutType));
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				} catch (Throwable e) {
				}
			}
		});
		

		return adView;
	}


	private static View getAdamAdView(final Activity activity,
			final int adPlatform, final int adLayoutId, final boolean isFirstAdded, final int parentLayoutType) {
		// The client id is set globally through AdConfig before the view is created.
		AdConfig.setClientId(AD_APP_ID_ADAM);
		MobileAdView adView = new MobileAdView(activity);
		adView.setVisibility(View.VISIBLE);
		adView.setAdListener(new AdHttpListener() {

			@Override
			public void didDownloadAd_AdListener() {
			}

			@Override
			public void failedDownloadAd_AdListener(int arg0, String arg1) {
				try {
					if (adPlatform != AD_NONE) {
						View curAdView = null;
						ViewGroup adLayout = (ViewGroup) activity.findViewById(adLayoutId);
						if (adLayout != null) {
							if (isFirstAdded) 
								curAdView = adLayout.getChildAt(0);
							else
								curAdView = adLayout.getChildAt(adLayout.getChildCount() - 1);
							if (curAdView != null && curAdView instanceof MobileAdView) {
								adLayout.removeView(curAdView);
								((MobileAdView) curAdView).destroy();
								View secAdView = AdManager.getSingleAdView(activity, adPlatform, parentLayoutType);
								adLayout.addView(secAdView,
										(isFirstAdded ? 0 : adLayout
												.getChildCount()), AdManager.getAdViewLayoutParams(activity, secAdView, parentLayoutType));
							}
						}
					}
				}catch(Exception e) {
				} catch (Error e) {
				}
			}
		});

		return adView;
	}


	private static View getAdPostAdView(final Activity activity, final int adPlatform,
			final int adLayoutId, final boolean isFirstAdded, final int parentLayoutType) {
		com.nbpcorp.mobilead.sdk.MobileAdView adView = new com.nbpcorp.mobilead.sdk.MobileAdView(activity);
		adView.setListener(new MobileAdListener() {
			public void onReceive(int code) {
				try {
					// A non-zero result code from the AdPost SDK is handled as a failed load.
					if (code != 0) {
						if (adPlatform != AD_NONE) {
							View curAdView = null;
							ViewGroup adLayout = (ViewGroup) activity.findViewById(adLayoutId);
							if (adLayout != null) {
								if (isFirstAdded) 
									curAdView = adLayout.getChildAt(0);
								else
									curAdView = adLayout.getChildAt(adLayout.getChildCount() - 1);
								if (curAdView != null && curAdView instanceof com.nbpcorp.mobilead.sdk.MobileAdView) {
									// The failed view is hidden, stopped and destroyed before it
									// is removed from the container.
									curAdView.setVisibility(View.INVISIBLE);
									((com.nbpcorp.mobilead.sdk.MobileAdView) curAdView).stop();
									((com.nbpcorp.mobilead.sdk.MobileAdView) curAdView).destroy();
									adLayout.removeView(curAdView);
									View secAdView = AdManager.getSingleAdView(activity, adPlatform, parentLayoutType);
									adLayout.addView(secAdView,
											(isFirstAdded ? 0 : adLayout.getChildCount()), 
											AdManager.getAdViewLayoutParams(activity, secAdView, parentLayoutType));
								}
							}
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		});
		
		// The channel id is set before start(), which begins loading.
		adView.setChannelID(AD_APP_ID_ADPOST);
		adView.start();
		
		return adView;
	}
	
	/**
	 * Releases an AdMob, Adam or AdPost view. Null and any other view type are left alone, and any
	 * Throwable is ignored.
	 */
	public static void destroyAdView(View adView) {
		try {
			if (adView != null) {
				if (adView instanceof AdView) {
					((AdView) adView).destroy();
				}
				else if (adView instanceof MobileAdView) {
					((MobileAdView) adView).destroy();
				}
				else if (adView instanceof com.nbpcorp.mobilead.sdk.MobileAdView) {
					((com.nbpcorp.mobilead.sdk.MobileAdView) adView).stop();
					((com.nbpcorp.mobilead.sdk.MobileAdView) adView).destroy();
				}
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Builds MATCH_PARENT by WRAP_CONTENT params. The LinearLayout and FrameLayout variants carry
	 * horizontal centering, while any other parentLayoutType gets plain params with no gravity.
	 */
	public static ViewGroup.LayoutParams getAdViewLayoutParams(
			Context context, View adView, int parentLayoutType) {
		ViewGroup.LayoutParams adLayoutParams;
		if (parentLayoutType == LINEAR_LAYOUT) {
			adLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)adLayoutParams).gravity = Gravity.CENTER_HORIZONTAL;
		} else if (parentLayoutType == FRAME_LAYOUT) {
			adLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((FrameLayout.LayoutParams)adLayoutParams).gravity = Gravity.CENTER_HORIZONTAL;
		} else {
			adLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		return adLayoutParams;
	}
	
	public static int pixelFromDP(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 1.5, 3 dp gives 3 × 1.5 + 0.5 = 5.0, so 5 px.
		return (int)(dp * scale + 0.5f);
	}
	
	/**
	 * Platform codes matching the digits of mAdFlag; AD_NONE marks a view that has no fallback.
	 * Other digits, such as 4 or 5, end up as Galsavan views.
	 */
	private static final int AD_NONE 					= 0;
	private static final int AD_ADMOB 					= 1;
	private static final int AD_GALSAVAN 					= 2;
	private static final int AD_ADAM 					= 3;
	private static final int AD_ADPOST					= 6;		

	/**
	 * Default flag 62: AdPost first, falling back to Galsavan.
	 */
	private static final int DEFAULT_AD_FLAG 			= 62;
	private final static String AD_APP_ID_GALSAVAN 		= "YOUR_GALSAVAN_APP_CODE";
	private final static String AD_APP_ID_ADMOB 		= "YOUR_ADMOB_PUBLISHER_ID";
	private final static String AD_APP_ID_ADAM 			= "YOUR_ADAM_CLIENT_ID";
	private final static String AD_APP_ID_ADPOST 		= "YOUR_ADPOST_CHANNEL_ID";
}
