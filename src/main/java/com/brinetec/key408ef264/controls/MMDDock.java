/*
 * Builds the dock's buttons from the app-wide list of states, and each button starts the activity
 * for its own index. The current state is matched by identity, so only the very object from the
 * configuration disables its button.
 */
package com.brinetec.key408ef264.controls;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import com.brinetec.key408ef264.FreeLayoutActivity;
import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.Utils;

/**
 * The footer's bar: one button per state of the app, the current one disabled; a press opens that
 * state.
 */
public class MMDDock extends LinearLayout {

	public MMDDock(final Context context, Configuration.FreeLayoutState current) {
		super(context);
		List<Configuration.FreeLayoutState> states = Utils.getApplication(context).getConfiguration().states;
		for (int i = 0; i < states.size(); i++)
		{
			// A fresh copy on each loop pass, so each listener starts the state of its own button.
			final int index = i;
			Button button = new Button(context);
			button.setText(states.get(i).title);
			button.setEnabled(states.get(i) != current);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.startActivity(new Intent(context, FreeLayoutActivity.class).putExtra(FreeLayoutActivity.STATE, index));
				}
			});
			// Zero width with weight 1 shares the bar equally: with two states, each button takes
			// half.
			addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}
}
