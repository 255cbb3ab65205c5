/*
 * Builds one screen from the shared configuration. It picks the state by the intent's index,
 * builds that state's control tree and wires a data source manager whose receiver is the same root
 * control. It then attaches the tree's view and starts reading the data source. Saving, restoring
 * and destruction all go to that root control, so the activity keeps no screen state of its own.
 */
package com.brinetec.key408ef264;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brinetec.key408ef264.controls.ct.FreeLayoutCT;
import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.DataSourceMng;
import com.brinetec.key408ef264.model.Utils;

/**
 * Shows one state (screen) of the app's configuration, the first unless the intent names another.
 */
public class FreeLayoutActivity extends Activity {

	/** Intent extra: index of the state to show. */
	public static final String STATE = "state";

	private FreeLayoutCT freeLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The index is 0 when the extra is absent; an index past the end of states makes List.get
		// throw, so the activity can't be created.
		Configuration.FreeLayoutState state = Utils.getApplication(this).getConfiguration().states.get(getIntent().getIntExtra(STATE, 0));
		freeLayout = new FreeLayoutCT(this, state.layout);
		freeLayout.setDataSourceManager(new DataSourceMng(state.dataSource, freeLayout));
		freeLayout.initLayout((ViewGroup)findViewById(android.R.id.content), savedInstanceState);
		setContentView(freeLayout.getView());
		// Reading starts only after the view is attached; its result comes back later, on the UI
		// thread, through the root control as receiver.
		freeLayout.readDataSource();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		freeLayout.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		freeLayout.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		freeLayout.release();
		super.onDestroy();
	}
}
