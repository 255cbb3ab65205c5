/*
 * Footer control that inflates the ctfooter layout and sets its height from the configured bottom
 * bar; all its content comes from that layout resource.
 */
package com.brinetec.key408ef264.controls.ct;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brinetec.key408ef264.R;
import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.CustomizationHelper;
import com.brinetec.key408ef264.model.Utils;

public class FooterCT extends ControlCT {

	public FooterCT(Context context,Configuration.FreeLayoutState.Control control) {
		super(context,control);
	}
	
	public void initLayout(ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    view = vi.inflate(R.layout.ctfooter, container,false);
	    
		Configuration config = Utils.getApplication(context).getConfiguration();
	    // The height comes from customization.bottomBar in the app configuration, not from this
	    // control's own settings.
	    CustomizationHelper.setHeaderHeight(view, config.customization.bottomBar.height);
	}
}
