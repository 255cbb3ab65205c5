package com.brinetec.key408ef264.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ViewFlipper;

/**
 * Shows one item of its adapter at a time, full width; a horizontal fling shows the next or the
 * previous one.
 */
public class MMDCustomGallery extends ViewFlipper {

	private final GestureDetector detector;

	public MMDCustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling no more horizontal than vertical changes nothing. Equal speeds count as
				// vertical.
				if (Math.abs(velocityX) <= Math.abs(velocityY))
				{
					return false;
				}
				// A negative velocity is a leftward swipe and shows the next item; a rightward
				// swipe shows the previous one.
				if (velocityX < 0)
				{
					showNext();
				}
				else
				{
					showPrevious();
				}
				return true;
			}
		});
	}

	public void setAdapter(BaseAdapter adapter) {
		// All views are built once, here. Later adapter changes show only after setAdapter is
		// called again.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			addView(adapter.getView(i, null, this));
		}
	}

	/** Children still get the touch; the gesture is watched for a fling. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Always claims the event, so the detector sees the whole gesture even when no child
		// handles the down.
		return true;
	}
}
