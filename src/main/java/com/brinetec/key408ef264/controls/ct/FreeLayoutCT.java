/*
 * Builds a screen from a container whose children are, by position, a header, a footer and an
 * optional main control. initLayout inflates the frame and adds the header if visible. If the
 * network is up and a non-empty data source is set, it shows a loading view and waits; otherwise
 * it builds the main area at once. readDataSource starts the fetch, and handleDataSourceReceived
 * stores or merges the result and then builds the main area, which a flag limits to one run. A
 * banner ad and the footer with its dock are inserted afterwards at positions tracked by
 * insertPos.
 */
package com.brinetec.key408ef264.controls.ct;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.brinetec.key408ef264.R;
import com.brinetec.key408ef264.controls.MMDAdView;
import com.brinetec.key408ef264.controls.MMDDock;
import com.brinetec.key408ef264.controls.MMDLinearLayout;
import com.brinetec.key408ef264.model.AdsMng;
import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.DataSourceMng;
import com.brinetec.key408ef264.model.UIHelper;
import com.brinetec.key408ef264.model.Utils;

public class FreeLayoutCT extends ContainerCT implements
		DataSourceMng.DataSourceReceiver {

	/**
	 * The same object as control, cast so its children list can be read by index: 0 header, 1
	 * footer, 2 main.
	 */
	protected Configuration.FreeLayoutState.Container container = null;
	protected MMDAdView adView = null;
	protected DataSourceMng dsm = null;
	/**
	 * Kept so that mainAreaInit, which may run later from the data source callback, can pass it to
	 * the main child.
	 */
	private Bundle savedInstanceState = null;
	private LinearLayout loading = null;
	/**
	 * Set once the main area has been built, so later data source results do not add it twice.
	 */
	private boolean mainAreaInitDone = false;

	/**
	 * Created once per instance and passed to every fetch.
	 */
	DataSourceMng.DataSourceFetch dsFetch;
	
	public FreeLayoutCT(Context _context, Configuration.FreeLayoutState.Control control) {
		super(_context, control);
		container = (Configuration.FreeLayoutState.Container)control;
		dsFetch = new DataSourceMng.DataSourceFetch();
	}

	@Override
	public void initLayout(ViewGroup containerView, Bundle savedInstanceState) {

		this.savedInstanceState = savedInstanceState;
		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    view = vi.inflate(R.layout.ctfreelayout, containerView, false);
	    MMDLinearLayout flView = (MMDLinearLayout)view;
	    
	    flView.setBackgroundPicture(((Configuration.FreeLayoutState.FreeLayoutControl) control).backgroundImage);

	    // Tracks where the next view is inserted: with a visible header it becomes 2, an ad then
	    // goes at 2 and moves it to 3, and the footer goes at 3.
	    int insertPos = 1;
	    // add header
	    
	    children.get(0).initLayout((ViewGroup)view, savedInstanceState);
	    View header = children.get(0).getView();
	    // The header's initLayout runs even when hidden; its visible flag only decides whether the
	    // view is added.
	    Configuration.FreeLayoutState.HeaderControl hc = (Configuration.FreeLayoutState.HeaderControl)container.children.get(0);
	    if (hc.visible)
	    {
	    	flView.addView(header, 0);
	    	insertPos++;
	    }

	    // Same test as dataSourceShouldBeRead, with the string "null" treated like no source.
	    // setDataSourceManager must be called before initLayout for this delayed path; otherwise
	    // the main area is built immediately.
	    if (Utils.isNetworkAvailable(context) && dsm != null && dsm.getDataSource() != null && !dsm.getDataSource().equals("null") && !dsm.getDataSource().equals(""))
	    {
	    	// slow load, call the service first
	    	LinearLayout middleBar = (LinearLayout)view.findViewById(R.id.middlebar);
    	    loading = (LinearLayout)vi.inflate(R.layout.ctfreelayoutloading, middleBar, false);
    	    middleBar.addView(loading);
	    }
	    else
	    {
	    	// just publish me
	    	mainAreaInit();
	    }
	    
		// The banner is added only off the emulator, when banner ads are enabled and the screen
		// state allows ads; the context must be an Activity for the cast.
		if (!Utils.getDeviceId(context).equals("emulator") && AdsMng.getShowBannerAds(context) && control.state.showads)
		{
			Activity activity = (Activity)context;
		    adView = new MMDAdView(activity, AdSize.BANNER, AdsMng.getBannerAdsActualID(context));
	
			flView.addView(adView,insertPos);
			insertPos++;
		}
		
	    // The footer is initialised only when visible, and then a dock filling the bottombar is
	    // added as well.
	    Configuration.FreeLayoutState.FooterControl fc = (Configuration.FreeLayoutState.FooterControl)container.children.get(1);
	    if (fc.visible)
	    {
			children.get(1).initLayout((ViewGroup)view, savedInstanceState);
		    View footer = children.get(1).getView();
			flView.addView(footer, insertPos);
		    MMDDock dock = new MMDDock(context, control.state);
			LinearLayout bottomBar = (LinearLayout)view.findViewById(R.id.bottombar);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.FILL_PARENT);
			bottomBar.addView(dock,lp);
	    	
	    }

	    UIHelper.setPaddingDp(view, control.padding.left, control.padding.top, control.padding.right,control.padding.bottom);    	
	}

	@Override
	public void release() {
		super.release();
		
	}
	
	/**
	 * Removes the loading view if one was added, then adds child 2 to the middle bar filling it,
	 * with its configured margins. With fewer than three children only the flag is set.
	 */
	private void mainAreaInit()
	{
		if (!mainAreaInitDone)
		{
			if (loading != null)
			{
				LinearLayout middleBar = (LinearLayout)view.findViewById(R.id.middlebar);
				middleBar.removeView(loading);
			}
		    // add main content
		    if (container.children.size() > 2)
		    {
		    	children.get(2).initLayout((ViewGroup)view, savedInstanceState);
		    	View main = children.get(2).getView();
			    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			            LinearLayout.LayoutParams.FILL_PARENT, 
			            LinearLayout.LayoutParams.FILL_PARENT
			        );
			    UIHelper.setMarginsDp(lp, main, children.get(2).control.margin.left, children.get(2).control.margin.top, children.get(2).control.margin.right,children.get(2).control.margin.bottom);
			    main.setLayoutParams(lp);
				LinearLayout middleBar = (LinearLayout)view.findViewById(R.id.middlebar);
			    middleBar.addView(main);
		    }
		    mainAreaInitDone = true;
		}
	}

	/** 
	 * if setting a content datasource manager, delay layout init
	 */
	
	public void setDataSourceManager(DataSourceMng dsm) {
		// Only stored here; it takes effect through the check in initLayout, so the order of calls
		// matters.
		this.dsm = dsm;
		
	}
	
	/**
	 * should fetch data from url
	 */
	
	public boolean dataSourceShouldBeRead() {
		// initLayout uses the same condition to choose the loading path, so both agree on whether
		// a fetch will follow.
		return Utils.isNetworkAvailable(context) && dsm!=null && dsm.getDataSource() !=null && !dsm.getDataSource().equals("null") && !dsm.getDataSource().equals("");
	}

	/**
	 * read data source
	 */

	public void readDataSource() {
		if (dataSourceShouldBeRead())
		{
			dsm.fetchSource(dsFetch,true);
		}
		
	}

	/**
	 * Handle data source result when retrieved
	 *
	 */

	public void handleDataSourceReceived(DataSourceMng.DataSourceBaseObject dsobj) {

		// A null result keeps any data already stored. The main area is still built below, so the
		// loading view is removed even when nothing arrived.
		if (dsobj != null)
		{
			if (this.dsobj == null)
			{
				this.dsobj = dsobj;
			}
			else
			{
				// The merged object returned replaces the stored one.
				this.dsobj=this.dsobj.mergeFromDSBaseObject(dsobj);				
			}

		}
		
		mainAreaInit();
	}
	

}
