package com.brinetec.key408ef264.model;

import android.view.View;

/** Applies the app's customization to views. */
public class CustomizationHelper {

	/** Gives a bar, inflated with layout params, its height in dp. */
	public static void setHeaderHeight(View view, int dp) {
		// The layout params must already exist, so the view must have been inflated with a parent
		// or added to one.
		view.getLayoutParams().height = UIHelper.dp(view, dp);
	}
}
