/*
 * Launches FreeLayoutActivity under Robolectric with a chosen state, then repeatedly runs the main
 * looper until the visible texts stop changing. It prints those texts and renders the whole window
 * to a PNG named after the state.
 */
package com.brinetec.key408ef264;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on state -Dstate (0 when none), lets it run until the screen settles, prints the
 * texts and web addresses on screen and writes target/screen-N.png. -DandroidId=ID sets the
 * device's ANDROID_ID. Outside the test run: mvn test -Dtest=StartApp -Dstate=1
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		int state = Integer.getInteger("state", 0);
		Context app = RuntimeEnvironment.getApplication();
		// The ANDROID_ID override is applied before the activity is built, so the activity already
		// sees it during setup.
		if (System.getProperty("androidId") != null)
		{
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("androidId"));
		}
		Intent intent = new Intent(app, FreeLayoutActivity.class).putExtra(FreeLayoutActivity.STATE, state);
		Activity activity = Robolectric.buildActivity(FreeLayoutActivity.class, intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Settled: the same texts for 2 s, 30 s at most.
		String texts = "";
		// The counter `same` drops back to 0 on any change: a change in round 5 means at least 20
		// more quiet rounds are needed.
		for (int same = 0, round = 0; same < 20 && round < 300; round++)
		{
			Thread.sleep(100);
			// This runs the tasks queued on the main thread, so UI updates posted since the last
			// round show up in the texts.
			shadowOf(Looper.getMainLooper()).idle();
			String now = texts(screen);
			same = now.equals(texts) ? same + 1 : 0;
			texts = now;
		}
		System.out.print(texts);
		// The bitmap takes the decor view's laid-out size as it stands after the loop.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + state + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the tree depth-first in child order, writing one line per TextView text or WebView
	 * URL. An invisible view hides its whole subtree.
	 */
	private static String texts(View view) {
		String texts = "";
		if (view.getVisibility() != View.VISIBLE)
		{
			return texts;
		}
		if (view instanceof TextView)
		{
			texts += ((TextView)view).getText() + "\n";
		}
		if (view instanceof WebView)
		{
			texts += ((WebView)view).getUrl() + "\n";
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
		{
			texts += texts(((ViewGroup)view).getChildAt(i));
		}
		return texts;
	}
}
