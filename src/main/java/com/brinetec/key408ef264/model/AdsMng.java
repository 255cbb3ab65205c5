package com.brinetec.key408ef264.model;

import android.content.Context;

import com.brinetec.key408ef264.R;

/** The app's banner ad settings, from its resources. */
public class AdsMng {

	/**
	 * Both values are read from resources on each call; nothing is cached.
	 */
	public static boolean getShowBannerAds(Context context) {
		return context.getResources().getBoolean(R.bool.show_banner_ads);
	}

	public static String getBannerAdsActualID(Context context) {
		return context.getString(R.string.banner_ads_id);
	}
}
