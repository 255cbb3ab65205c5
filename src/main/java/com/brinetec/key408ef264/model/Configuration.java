/*
 * Fills a tree of plain objects from the JSON file by reflection. Each public field whose name is
 * a key gets that key's value, nested objects and arrays are built the same way, and controls get
 * their concrete class from their type key. While a state is being filled, its controls learn
 * which state holds them, so no second pass is needed. Fields missing from the JSON keep their
 * defaults.
 */
package com.brinetec.key408ef264.model;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's configuration, read from assets/configuration.json; each JSON key names the field it
 * fills.
 */
public class Configuration {

	public List<Server> serverList = new ArrayList<Server>();
	public Customization customization = new Customization();
	public List<FreeLayoutState> states = new ArrayList<FreeLayoutState>();

	public static class Server {
		public String url = "";
	}

	public static class Customization {
		public Bar topBar = new Bar();
		public Bar bottomBar = new Bar();
	}

	public static class Bar {
		public int height;
	}

	/**
	 * One screen of the app: its title, whether it shows ads, its data source and its root layout.
	 */
	public static class FreeLayoutState {

		public String title = "";
		public boolean showads;
		public String dataSource = "";
		public FreeLayoutControl layout;

		public static class Control {
			public String type = "";
			public int height;
			public String bgImg = "";
			public int bgColor;
			public int bgColorTransparency;
			public int borderColor;
			public int borderSize;
			public Rect padding = new Rect();
			public Rect margin = new Rect();
			/** The state whose layout holds this control. */
			public FreeLayoutState state;
		}

		public static class Container extends Control {
			public List<Control> children = new ArrayList<Control>();
		}

		public static class FreeLayoutControl extends Container {
			public String backgroundImage = "";
		}

		public static class HeaderControl extends Control {
			public boolean visible = true;
		}

		public static class FooterControl extends Control {
			public boolean visible = true;
		}

		public static class GMapControl extends Control {
			public String url = "";
			public String destination = "";
		}
	}

	/** Reads assets/configuration.json. */
	public static Configuration read(Context context) {
		try {
			// The delimiter matches only the start of input, so the whole file is one token; an
			// empty file makes next() throw, which is wrapped like any other failure.
			String text = new Scanner(context.getAssets().open("configuration.json"), "UTF-8").useDelimiter("\\A").next();
			return fill(new Configuration(), new JSONObject(text), null);
		} catch (Exception e) {
			throw new RuntimeException("Cannot read configuration.json", e);
		}
	}

	/**
	 * Sets each public field of obj that json has a key for; controls get the state they belong to.
	 */
	private static <T> T fill(T obj, JSONObject json, FreeLayoutState state) throws Exception {
		// Once a state is reached, it becomes the state handed down to every control filled
		// beneath it.
		if (obj instanceof FreeLayoutState)
		{
			state = (FreeLayoutState)obj;
		}
		for (Field f : obj.getClass().getFields())
		{
			if (json.has(f.getName()))
			{
				f.set(obj, value(json.get(f.getName()), f.getType(), f.getGenericType(), state));
			}
		}
		// This is set after the fields, so a state key in the JSON can't leave a control pointing
		// elsewhere.
		if (obj instanceof FreeLayoutState.Control)
		{
			((FreeLayoutState.Control)obj).state = state;
		}
		return obj;
	}

	private static Object value(Object json, Class<?> c, Type type, FreeLayoutState state) throws Exception {
		if (json instanceof JSONArray)
		{
			// The list's element class comes from the field's generic type, so List<Control> gives
			// Control for each item.
			Class<?> item = (Class<?>)((ParameterizedType)type).getActualTypeArguments()[0];
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray)json).length(); i++)
			{
				list.add(value(((JSONArray)json).get(i), item, item, state));
			}
			return list;
		}
		if (json instanceof JSONObject)
		{
			if (FreeLayoutState.Control.class.isAssignableFrom(c))
			{
				// For controls, the declared class gives way to the one named by type, so a header
				// entry becomes a HeaderControl; types with no class of their own, such as events,
				// stay plain Control.
				c = controlClass(((JSONObject)json).optString("type"));
			}
			// Needs a public no-argument constructor. Rect is filled through its public fields, so
			// {"left":4} leaves top, right and bottom at 0.
			return fill(c.newInstance(), (JSONObject)json, state);
		}
		if (c == int.class)
		{
			// JSON numbers may come back as Integer, Long or Double; intValue truncates, so 12.7
			// becomes 12.
			return ((Number)json).intValue();
		}
		// Strings and booleans are stored as they are; Field.set unwraps a Boolean for a boolean
		// field.
		return json;
	}

	private static Class<?> controlClass(String type) {
		switch (type)
		{
		case "header":
			return FreeLayoutState.HeaderControl.class;
		case "footer":
			return FreeLayoutState.FooterControl.class;
		case "gmap":
			return FreeLayoutState.GMapControl.class;
		case "freelayout":
			return FreeLayoutState.FreeLayoutControl.class;
		default:
			return FreeLayoutState.Control.class;
		}
	}
}
