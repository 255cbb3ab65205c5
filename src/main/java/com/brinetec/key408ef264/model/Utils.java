package com.brinetec.key408ef264.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Helpers for the application, the network, dates and the device. */
public class Utils {

	public static GlobalState getApplication(Context context) {
		// Casts, so this works only when the application class is GlobalState. Otherwise it throws
		// ClassCastException.
		return (GlobalState)context.getApplicationContext();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The body at url, or null when the server can't be reached or answers with an error. */
	public static ByteArrayOutputStream getRemoteUTF8File(String url) {
		// For HTTP, an error status makes openStream throw, so an error answer also gives null
		// here.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end and never 0 for a non-empty buffer, so > 0 tests for the
			// end.
			for (int n; (n = in.read(buffer)) > 0;)
			{
				baos.write(buffer, 0, n);
			}
			return baos;
		} catch (IOException e) {
			return null;
		}
	}

	/** The short date, in GMT, of a timestamp in seconds. */
	public static String getShortGMTDateFromGMTTimestamp(long seconds) {
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Seconds to milliseconds. The long multiply keeps large timestamps from overflowing.
		return format.format(new Date(seconds * 1000));
	}

	/** Minutes since midnight as hours:minutes, 615 giving "10:15". */
	public static String getTimeFromMinutes(int minutes) {
		// Hours don't wrap, so 1500 gives "25:00".
		return String.format("%d:%02d", minutes / 60, minutes % 60);
	}

	/** The device's ANDROID_ID, "emulator" where it has none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "emulator" : id;
	}
}
