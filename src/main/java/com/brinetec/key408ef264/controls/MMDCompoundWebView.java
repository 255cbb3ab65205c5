/*
 * A frame that creates one WebView filling it, hands it out for loading, and turns pinch and
 * on-screen zoom on or off together.
 */
package com.brinetec.key408ef264.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** A view holding a WebView. */
public class MMDCompoundWebView extends FrameLayout {

	private final WebView webView;

	public MMDCompoundWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView webView() {
		return webView;
	}

	/**
	 * Both settings follow the one flag, so zoom support and the built-in zoom controls never
	 * differ.
	 */
	public void setUseZoom(boolean useZoom) {
		webView.getSettings().setSupportZoom(useZoom);
		webView.getSettings().setBuiltInZoomControls(useZoom);
	}
}
