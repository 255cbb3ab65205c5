/*
 * Shows a map or other web page for a configured URL in an embedded web view, with a button that
 * opens a related URL in an external app. On first creation it expands keywords in the URL through
 * the control's data source object, if there is one, loads an embed form of the URL and wires the
 * button. When saved state is given it restores the web view instead. onSaveInstanceState writes
 * the web view state that this restore path reads.
 */
package com.brinetec.key408ef264.controls.ct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinetec.key408ef264.R;
import com.brinetec.key408ef264.controls.MMDCompoundWebView;
import com.brinetec.key408ef264.controls.MMDRelativeLayout;
import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.DataSourceMng;
import com.brinetec.key408ef264.model.UIHelper;

public class GMapCT extends ControlCT  {

	MMDRelativeLayout rView = null;
	MMDCompoundWebView htmlView = null;
	public GMapCT(Context context,Configuration.FreeLayoutState.Control control) {
		super(context,control);
	}
	
	public void initLayout(ViewGroup container, Bundle savedInstanceState) {
	    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    view = vi.inflate(R.layout.ctgmap, container,false);
	    htmlView = (MMDCompoundWebView)view.findViewById(R.id.webView);
	    
	    Configuration.FreeLayoutState.GMapControl tc = (Configuration.FreeLayoutState.GMapControl)control;
	    
	    rView = (MMDRelativeLayout)view;
	    rView.setControl(this);
	    rView.setBackgroundColor(control.bgColor,control.bgColorTransparency);
	    rView.setBorder(control.borderColor, control.borderSize);

	    htmlView.setUseZoom(false);
	    htmlView.webView().setBackgroundColor(Color.TRANSPARENT);
	    
	    DataSourceMng.DataSourceBaseObject dsi = DataSourceMng.getDataSourceBaseObjectForControl(this);
		if (savedInstanceState==null)
		{ 
			
	    	if (!tc.url.equals("") && !tc.url.equals("http://"))
	    	{
	    		String modifiedText;

	    		if (dsi != null)
			    {
			    	modifiedText = dsi.replaceTextKeywords(context, tc.url);
			    }
			    else
			    {
			    	modifiedText = tc.url;
			    }
	    		final String url;
	    		String controlURL = modifiedText;
	    		if (controlURL.contains("maps.google") && !controlURL.contains("output=embed"))
	    		{
		    		controlURL+="&output=embed";	    			
	    		}
				
	    		
	    		htmlView.webView().loadUrl(controlURL); 
	    		
	    		// The external URL is built from the keyword-expanded text without the embed flag;
	    		// a map link with no q= and no msid= gets the destination appended, as in
	    		// "...?ll=1,2&q=Harbour".
	    		if (modifiedText.contains("maps.google") && !modifiedText.contains("q=") && !tc.destination.equals("") && !controlURL.contains("msid="))
	    		{
					modifiedText = modifiedText + "&q="+tc.destination;
	    		}
				url=modifiedText;
	    		 
				ImageView openExternal = (ImageView)view.findViewById(R.id.openExternal);
				openExternal.setOnClickListener(new View.OnClickListener() { 
		    		public void onClick(View v) {
		    			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		    			i.setData(Uri.parse(url));
		    			context.startActivity(i); 
		    		}
	    		});
	    		
	        }		
		}
		else
		{
			// restore
			htmlView.webView().restoreState(savedInstanceState);
		}
		
    	UIHelper.setPaddingDp(view, control.padding.left, control.padding.top, control.padding.right,control.padding.bottom);    	

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// intentionally empty
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The null checks skip saving when initLayout has not created the view.
		if (htmlView != null && htmlView.webView() != null)
		{
			htmlView.webView().saveState(savedInstanceState);
		}
		
	}

}
