package com.brinetec.key408ef264.model;

import android.app.Application;

/** The application; holds the configuration, read once from the assets. */
public class GlobalState extends Application {

	private Configuration configuration = null;

	public Configuration getConfiguration() {
		// Only the first call reads the file. Later calls return the same object, so changes made
		// to it are seen app-wide.
		if (configuration == null)
		{
			configuration = Configuration.read(this);
		}
		return configuration;
	}
}
