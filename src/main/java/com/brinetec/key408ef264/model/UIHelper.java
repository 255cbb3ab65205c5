/*
 * Converts dp to pixels with the view's display density, and applies the results as padding or as
 * LinearLayout margins.
 */
package com.brinetec.key408ef264.model;

import android.view.View;
import android.widget.LinearLayout;

/** Sets paddings and margins given in dp. */
public class UIHelper {

	public static int dp(View view, int dp) {
		// Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, giving 23 pixels.
		return Math.round(dp * view.getResources().getDisplayMetrics().density);
	}

	public static void setPaddingDp(View view, int left, int top, int right, int bottom) {
		view.setPadding(dp(view, left), dp(view, top), dp(view, right), dp(view, bottom));
	}

	public static void setMarginsDp(LinearLayout.LayoutParams lp, View view, int left, int top, int right, int bottom) {
		lp.setMargins(dp(view, left), dp(view, top), dp(view, right), dp(view, bottom));
	}
}
