/*
 * Header control: inflates the title bar, shows its state's title and sets the bar's height from
 * the configured top bar.
 */
package com.brinetec.key408ef264.controls.ct;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetec.key408ef264.R;
import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.CustomizationHelper;
import com.brinetec.key408ef264.model.Utils;

/** The top bar showing the state's title. */
public class HeaderCT extends ControlCT {

	public HeaderCT(Context context,Configuration.FreeLayoutState.Control control) {
		super(context,control);
	}

	public void initLayout(ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the container without attaching gives the view layout params, which
		// setHeaderHeight needs in order to set a height.
		view = vi.inflate(R.layout.ctheader, container,false);
		((TextView)view.findViewById(R.id.title)).setText(control.state.title);

		Configuration config = Utils.getApplication(context).getConfiguration();
		// The height is in dp: 48 at density 2 gives 96 pixels.
		CustomizationHelper.setHeaderHeight(view, config.customization.topBar.height);
	}
}
