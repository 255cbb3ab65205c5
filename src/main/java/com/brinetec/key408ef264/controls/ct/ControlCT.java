package com.brinetec.key408ef264.controls.ct;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.DataSourceMng;

/** A control of a screen, built from its configuration; initLayout makes its view. */
public abstract class ControlCT {

	protected Context context;
	protected Configuration.FreeLayoutState.Control control;
	/**
	 * Stays null until initLayout runs.
	 */
	protected View view = null;
	/** Data source object read for this control, null when none. */
	public DataSourceMng.DataSourceBaseObject dsobj = null;
	/** The container holding this control, null for the root. */
	public ContainerCT parent = null;

	public ControlCT(Context context, Configuration.FreeLayoutState.Control control) {
		this.context = context;
		this.control = control;
	}

	/**
	 * Implementations set view here; getView returns null before this runs.
	 */
	public abstract void initLayout(ViewGroup container, Bundle savedInstanceState);

	public View getView() {
		return view;
	}

	/** Frees what the control holds; nothing by default. */
	public void release() {
	}

	/**
	 * By default nothing is saved or restored.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
