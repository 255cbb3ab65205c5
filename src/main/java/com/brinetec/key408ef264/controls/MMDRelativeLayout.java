package com.brinetec.key408ef264.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brinetec.key408ef264.controls.ct.ControlCT;
import com.brinetec.key408ef264.model.UIHelper;

/** RelativeLayout of a control, drawing its background picture, colour and border. */
public class MMDRelativeLayout extends RelativeLayout {

	private ControlCT control = null;
	/**
	 * One shape per view carries the colour and border. The setters change it in place, whether or
	 * not a picture lies under it.
	 */
	private final GradientDrawable shape = new GradientDrawable();

	public MMDRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackground(shape);
	}

	public void setControl(ControlCT control) {
		this.control = control;
	}

	/** An asset picture under the colour and border; none when path is empty. */
	public void setBackgroundImage(String path) {
		Drawable picture = MMDLinearLayout.assetDrawable(getContext(), path);
		// The picture is the bottom layer, so a transparent colour lets it show through.
		setBackground(picture == null ? shape : new LayerDrawable(new Drawable[] { picture, shape }));
	}

	/** Fills with an RGB colour, transparency in percent. */
	public void setBackgroundColor(int color, int transparency) {
		// Percent becomes alpha: transparency 25 gives 255*75/100 = 191, 0 gives opaque and 100
		// fully clear. color's own alpha is ignored.
		shape.setColor(Color.argb(255 * (100 - transparency) / 100, Color.red(color), Color.green(color), Color.blue(color)));
	}

	/** Outlines with an RGB colour, size in dp. */
	public void setBorder(int color, int size) {
		// Forces full alpha, so the border is opaque whatever the top byte of color holds.
		shape.setStroke(UIHelper.dp(this, size), 0xFF000000 | color);
	}
}
