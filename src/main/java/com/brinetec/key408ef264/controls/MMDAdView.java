/*
 * A banner ad view built in code for an activity, with its size and ad unit passed straight to the
 * Google Ads AdView.
 */
package com.brinetec.key408ef264.controls;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.AdView;

/** The app's banner ad. */
public class MMDAdView extends AdView {

	public MMDAdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity, adSize, adUnitId);
	}
}
