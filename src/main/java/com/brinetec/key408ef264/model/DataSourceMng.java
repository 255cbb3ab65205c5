package com.brinetec.key408ef264.model;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brinetec.key408ef264.controls.ct.ControlCT;

/** Reads a state's data source, a JSON object of keyword values, and hands it to its receiver. */
public class DataSourceMng {

	/** Gets the data source once it has been read. */
	public interface DataSourceReceiver {
		void handleDataSourceReceived(DataSourceBaseObject dsobj);
	}

	/** One receiver's fetch: holds the object its last read gave, null when nothing came. */
	public static class DataSourceFetch {
		public DataSourceBaseObject dsobj = null;
	}

	/** Keyword values of a data source. */
	public static class DataSourceBaseObject {

		private final Map<String, String> values;

		public DataSourceBaseObject(Map<String, String> values) {
			this.values = values;
		}

		/** The text with each {keyword} replaced by its value. */
		public String replaceTextKeywords(Context context, String text) {
			for (Map.Entry<String, String> e : values.entrySet())
			{
				// Keywords are replaced one after another in map order. A value that itself
				// contains {other} may or may not be replaced in turn.
				text = text.replace("{" + e.getKey() + "}", e.getValue());
			}
			return text;
		}

		/** An object holding the values of both, those of newer winning. */
		public DataSourceBaseObject mergeFromDSBaseObject(DataSourceBaseObject newer) {
			// Works on a copy, so neither object's map changes.
			Map<String, String> merged = new HashMap<String, String>(values);
			merged.putAll(newer.values);
			return new DataSourceBaseObject(merged);
		}
	}

	private final String dataSource;
	private final DataSourceReceiver receiver;

	public DataSourceMng(String dataSource, DataSourceReceiver receiver) {
		this.dataSource = dataSource;
		this.receiver = receiver;
	}

	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Reads the data source off the UI thread; on the UI thread stores the result in fetch and,
	 * when notifyReceiver, hands it to the receiver.
	 */
	public void fetchSource(final DataSourceFetch fetch, final boolean notifyReceiver) {
		new AsyncTask<Void, Void, DataSourceBaseObject>() {
			@Override
			protected DataSourceBaseObject doInBackground(Void... args) {
				// An empty or malformed url also gives null, the same as an unreachable server.
				ByteArrayOutputStream baos = Utils.getRemoteUTF8File(dataSource);
				if (baos == null)
				{
					return null;
				}
				try {
					// Decoded with the platform default charset, which is UTF-8 on Android.
					JSONObject json = new JSONObject(baos.toString());
					Map<String, String> values = new HashMap<String, String>();
					for (Iterator<String> keys = json.keys(); keys.hasNext();)
					{
						String key = keys.next();
						// getString turns numbers and booleans into their text.
						values.put(key, json.getString(key));
					}
					return new DataSourceBaseObject(values);
				} catch (JSONException e) {
					// A body that isn't a single JSON object counts as no data, like a failed
					// read.
					return null;
				}
			}

			@Override
			protected void onPostExecute(DataSourceBaseObject dsobj) {
				// Runs on the UI thread, so fetch and the receiver are only touched there. A null
				// result still reaches the receiver.
				fetch.dsobj = dsobj;
				if (notifyReceiver)
				{
					receiver.handleDataSourceReceived(dsobj);
				}
			}
		}.execute();
	}

	/**
	 * The data source object of the control or of the nearest container above it, null when none.
	 */
	public static DataSourceBaseObject getDataSourceBaseObjectForControl(ControlCT control) {
		// Walks up the parent links. A control without its own object uses the nearest
		// container's, and the root's null parent ends the walk.
		for (ControlCT c = control; c != null; c = c.parent)
		{
			if (c.dsobj != null)
			{
				return c.dsobj;
			}
		}
		return null;
	}
}
