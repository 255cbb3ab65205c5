package com.brinetec.key408ef264.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/** LinearLayout whose background can be a picture from the app's assets. */
public class MMDLinearLayout extends LinearLayout {

	public MMDLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the asset picture at path as background; none when path is empty. */
	public void setBackgroundPicture(String path) {
		setBackground(assetDrawable(getContext(), path));
	}

	/** The asset picture at path, null when path is empty or names no picture. */
	static Drawable assetDrawable(Context context, String path) {
		// path must not be null. The empty string means no picture.
		if (path.equals(""))
		{
			return null;
		}
		try (InputStream in = context.getAssets().open(path)) {
			// createFromStream returns null when the data is not a decodable picture.
			return Drawable.createFromStream(in, path);
		} catch (IOException e) {
			// A missing asset also gives null, so the background is cleared instead of failing.
			return null;
		}
	}
}
