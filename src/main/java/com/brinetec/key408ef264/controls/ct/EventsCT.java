/*
 * Shows a list of events fetched from a remote server inside a gallery. initLayout inflates the
 * frame, shows a loading panel or a no-content panel depending on network state, then starts
 * FetchDataTask. The task tries the configured servers in order and parses the JSON reply. It
 * signals onProgressUpdate, which runs on the UI thread, hides the loading panel, and either binds
 * the events array to the gallery through GalleryAdapter or shows the no-content panel.
 * GalleryAdapter builds one row per event, formats dates and times, and wires taps to dialogs or
 * external intents.
 */
package com.brinetec.key408ef264.controls.ct;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.brinetec.key408ef264.R;
import com.brinetec.key408ef264.controls.MMDCustomGallery;
import com.brinetec.key408ef264.controls.MMDRelativeLayout;
import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.GlobalState;
import com.brinetec.key408ef264.model.UIHelper;
import com.brinetec.key408ef264.model.Utils;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsCT extends ControlCT {

	/**
	 * Root view cast to its layout class; the fetch task later looks up the gallery through it, so
	 * it must be set before the task reports, which initLayout ensures by starting the task last.
	 */
	private MMDRelativeLayout events = null;
	/**
	 * The content, nocontent and loading panels are toggled so that, after a fetch completes,
	 * either content or nocontent is the one left visible.
	 */
	private LinearLayout content;
	private LinearLayout nocontent;
	private LinearLayout loading;
	
	/**
	 * Adapts a JSONArray of event objects to the gallery; each position is used directly as the
	 * array index and as the item id.
	 */
	public class GalleryAdapter extends BaseAdapter {

		JSONArray eventsList = null;
		
		public  GalleryAdapter(JSONArray eventsList) {
			this.eventsList = eventsList;
		}
		
		public int getCount() {
			return eventsList.length();
		}

		/**
		 * Returns null, after printing the stack trace, when the entry at this index cannot be
		 * read.
		 */
		public Object getItem(int position) {
			Object o = null;
			try {
				o = eventsList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * These references are reassigned on every getView call and only used within that call;
		 * the click handlers capture final local strings rather than these fields.
		 */
		private TextView title;
		private TextView hotpoint;
		private TextView description;
		private ImageView picture;
		private TextView startdate;
		private ImageView datesep;
		private TextView enddate;
		private TextView starttime;
		private ImageView timesep;
		private TextView endtime;
		private ImageView phone;
		private ImageView website;
		private ImageView location;
		
		/**
		 * Inflates a new cteventsitem row on each call without using convertView. If any step
		 * throws, for example a missing JSON key, an empty TextView is returned for that position
		 * instead.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view;  
			
		   	try {
		   		
		   		JSONObject event = eventsList.getJSONObject(position);

		    	LayoutInflater vi = (LayoutInflater)EventsCT.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    LinearLayout rv = (LinearLayout) vi.inflate(R.layout.cteventsitem, parent, false);
			    view = rv;

			    
			    title = (TextView)rv.findViewById(R.id.title);
			    hotpoint = (TextView)rv.findViewById(R.id.hotpoint);
			    description = (TextView)rv.findViewById(R.id.description);
			    picture = (ImageView)rv.findViewById(R.id.picture);
			    startdate = (TextView)rv.findViewById(R.id.startdate);
			    datesep = (ImageView)rv.findViewById(R.id.datesep);
			    enddate = (TextView)rv.findViewById(R.id.enddate);
			    starttime = (TextView)rv.findViewById(R.id.starttime);
			    timesep = (ImageView)rv.findViewById(R.id.timesep);
			    endtime = (TextView)rv.findViewById(R.id.endtime);
			    phone = (ImageView)rv.findViewById(R.id.phone);
			    website = (ImageView)rv.findViewById(R.id.website);
			    location = (ImageView)rv.findViewById(R.id.location);

			    // JSONObject.getString throws when a key is absent, so every event needs title,
			    // hotpoint, description, icon, address, website and phonenumber, and the numeric
			    // date and time keys, or the whole row falls back.
			    final String titleStr = event.getString("title");
			    title.setText(titleStr);
			    final String hotPointStr = event.getString("hotpoint");
			    // The hotpoint text is wrapped in <u> tags and parsed as HTML, so it shows
			    // underlined and any markup inside it is interpreted too.
			    hotpoint.setText(Html.fromHtml("<u>"+hotPointStr+"</u>"));
			    final String fullDescr = event.getString("description");
			    String descr = fullDescr;
			    // Longer descriptions are cut to their first 80 characters plus "...": a
			    // 100-character text shows 83 characters, while fullDescr keeps the whole text for
			    // the details dialog.
			    if (descr.length()>80)
			    {
			    	descr=descr.substring(0, 80)+"...";
			    }
			    description.setText(descr);
			    final String pic = event.getString("icon");
			    
				System.out.println(pic);
			    UrlImageViewHelper.setUrlDrawable(picture,pic);
				picture.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						Dialog dialog = new Dialog(EventsCT.this.context);
					    dialog.setContentView(R.layout.cteventsdialogpicture);
				    	dialog.setTitle(titleStr);
				        dialog.setCancelable(true);
				    	String url = pic;
				    	
				    	// Adds an rnd parameter with a random value so each dialog opening
				    	// requests a distinct URL, using & when a query already exists: "a.png"
				    	// becomes "a.png?rnd=0.42", "a.php?id=3" becomes "a.php?id=3&rnd=0.42".
				    	if (url.contains("?"))
				    	{
				    		url+="&rnd="+Math.random();
				    	}
				    	else
				    	{
				    		url+="?rnd="+Math.random();
				    	}
				    	ImageView picture = (ImageView) dialog.findViewById(R.id.picture);
					    UrlImageViewHelper.setUrlDrawable(picture,url);
					    dialog.show();
						
					}
				});

				// For all four values, 0 means the value is absent and hides the matching field.
				long startDateVal = event.getLong("startdate");
				long endDateVal = event.getLong("enddate");
				int startTimeVal = event.getInt("starttime");
				int endTimeVal = event.getInt("endtime");
			    
			    // The date separator is hidden whenever either side is missing. An end date equal
			    // to the start counts as missing, so a single-day event with start = end shows
			    // only the start date.
			    if (startDateVal != 0)
			    {
			    	startdate.setText(Utils.getShortGMTDateFromGMTTimestamp(startDateVal));
			    	
			    }
			    else
			    {
			    	datesep.setVisibility(View.GONE);
			    	startdate.setVisibility(View.GONE);
			    }
			    if (endDateVal != 0 && endDateVal != startDateVal)
			    {
			    	enddate.setText(Utils.getShortGMTDateFromGMTTimestamp(endDateVal));
			    }
			    else
			    {
			    	datesep.setVisibility(View.GONE);
			    	enddate.setVisibility(View.GONE);
			    }
			    // Times are minute counts formatted by Utils.getTimeFromMinutes; as with dates, an
			    // end time equal to the start time is hidden along with the separator.
			    if (startTimeVal != 0)
			    {
			    	starttime.setText(Utils.getTimeFromMinutes(startTimeVal));
			    }
			    else
			    {
			    	timesep.setVisibility(View.GONE);
			    	starttime.setVisibility(View.GONE);
			    }
			    if (endTimeVal != 0 && startTimeVal != endTimeVal)
			    {
			    	endtime.setText(Utils.getTimeFromMinutes(endTimeVal));
			    }
			    else
			    {
			    	timesep.setVisibility(View.GONE);
			    	endtime.setVisibility(View.GONE);
			    }
			    final String address = event.getString("address");
			    // An empty address hides the map icon. Otherwise the tap sends a geo:0,0?q= URI
			    // with the encoded address, which asks a map app to search for that text.
			    if (address.equals(""))
			    {
			    	location.setVisibility(View.GONE);
			    }
			    else
			    {
			    	location.setOnClickListener(new View.OnClickListener()
			            {

							public void onClick(View v) {
								// ActivityNotFoundException is caught in this and the two handlers
								// below, so a device without a matching app only logs the failure.
								Intent i = new Intent(
										android.content.Intent.ACTION_VIEW,
										Uri.parse("geo:0,0?q="+Uri.encode(address)));
								try 
								{
									EventsCT.this.context.startActivity(i); 
								} 
								catch (ActivityNotFoundException e) {
									Log.e("BrineTec","No activity found for map action " +address);
								}
								
							}
			    			
			    		});
			    }
			    final String web = event.getString("website");
			    if (web.equals("") || web.equals("http://"))
			    {
			    	website.setVisibility(View.GONE);
			    }
			    else
			    {
			    	website.setOnClickListener(new View.OnClickListener()
			        {

						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(web));
							try 
							{
								EventsCT.this.context.startActivity(i); 
							} 
							catch (ActivityNotFoundException e) {
								Log.e("BrineTec","No activity found for website action " +web);
							}
							
						}
						
			    		
			    	});
			    }
			    final String phoneNumber = event.getString("phonenumber");
			    if (phoneNumber.equals(""))
			    {
			    	phone.setVisibility(View.GONE);
			    }
			    else
			    {
			    	phone.setOnClickListener(new View.OnClickListener()
			        {

						public void onClick(View v) {
							// ACTION_DIAL opens the dialer with the number filled in; it does not
							// place the call.
							Intent i = new Intent(
									android.content.Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNumber));
							try 
							{
								EventsCT.this.context.startActivity(i); 
							} 
							catch (ActivityNotFoundException e) {
								Log.e("BrineTec","No activity found for dial action " +phoneNumber);
							}
							
						}
			    		
			    	});
			    	
			    }
			   
			    
			    // The underlined "touch here" link opens a dialog showing the untruncated
			    // description.
			    TextView touch = (TextView) rv.findViewById(R.id.touch);
			    touch.setText(Html.fromHtml("<u>"+EventsCT.this.context.getString(R.string.events_touch_here)+"</u>"));
			    touch.setOnClickListener(new View.OnClickListener() { 
		    		public void onClick(View v) { 
		    			Dialog dialog = new Dialog(EventsCT.this.context);
					    dialog.setContentView(R.layout.cteventsdialogmore);
				    	dialog.setTitle(titleStr);
				        dialog.setCancelable(true);
					    
				    	TextView descrText = (TextView)dialog.findViewById(R.id.description);
				    	descrText.setText(fullDescr);


			    		dialog.show();
			    	} 
			    });      
			    
			    
			    // Rows fill the gallery's width and wrap their height.
			    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
		   	        	ViewGroup.LayoutParams.FILL_PARENT, 
		   	        	ViewGroup.LayoutParams.WRAP_CONTENT);
			    rv.setLayoutParams(lp);
			
			} catch (Exception e) {
				// Fallback row shown when building the event row failed.
				TextView tv = new TextView(EventsCT.this.context);
				view = tv;
			}

			return view;

		}
		
	}

	
	public EventsCT(Context context,Configuration.FreeLayoutState.Control control) {
		super(context,control);
	}
	
	
	/**
	 * Inflates the frame, applies the control's background, border and padding, sets the initial
	 * panel state and starts the fetch.
	 */
	public void initLayout(ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    view = vi.inflate(R.layout.ctevents, container,false);
	    events = (MMDRelativeLayout)view;
	    // don't care height.
	    control.height = 0;

		events.setControl(this);
		events.setBackgroundImage(control.bgImg);
		events.setBackgroundColor(control.bgColor,control.bgColorTransparency);
		events.setBorder(control.borderColor, control.borderSize);
    	
		content = (LinearLayout)events.findViewById(R.id.content);
		loading = (LinearLayout)events.findViewById(R.id.loading);
		nocontent = (LinearLayout)events.findViewById(R.id.nocontent);
		// INVISIBLE keeps the content area's layout space while hidden, unlike GONE used for the
		// inactive panel.
		if (Utils.isNetworkAvailable(context))
		{
	    	content.setVisibility(View.INVISIBLE);
	    	nocontent.setVisibility(View.GONE);
	    	loading.setVisibility(View.VISIBLE);
		}
		else
		{
	    	nocontent.setVisibility(View.VISIBLE);
	    	content.setVisibility(View.INVISIBLE);
	    	loading.setVisibility(View.GONE);
		}		
		UIHelper.setPaddingDp(view, control.padding.left, control.padding.top, control.padding.right,control.padding.bottom);    	

		// The task runs even when the network check failed; if no server yields a success result
		// it reports contentfailure, which shows the no-content panel.
		FetchDataTask t = new FetchDataTask();
		t.execute();
	}

	/**
	 * Fetches events off the UI thread and signals results through progress strings. The json
	 * field is written in doInBackground and read in onProgressUpdate.
	 */
	private class FetchDataTask extends AsyncTask<Void, String, Void> {
		
		JSONObject json = null;
		
		@Override
		protected Void doInBackground( final Void ... args ) 
		{
			GlobalState gs = Utils.getApplication(context);
			String appKey = context.getString(R.string.app_key);
			boolean contentFound = false;
    		String serverUrl;
			ByteArrayOutputStream baos;
			// Servers are tried in list order, and only null responses move on to the next. The
			// first non-null response ends the loop via break, whatever its result: if server 1 is
			// unreachable and server 2 answers with result "error", server 3 is never asked.
			for (int i = 0; i < gs.getConfiguration().serverList.size(); i++)
			{
				serverUrl = gs.getConfiguration().serverList.get(i).url;        				
    			serverUrl += "/remoting/getevents.php";
	        	// The app key comes from a string resource and is sent as the appkey query
	        	// parameter.
	        	baos = Utils.getRemoteUTF8File(serverUrl + "?appkey="+appKey); 
	        	// server unreachable, try the next one
	        	if (baos == null) {
	        		continue;
	        	}
		        String response = baos.toString();
				try {
					json = new JSONObject(response);
		        	if (json.getString("result").equals("success"))        
		        	{
	        			publishProgress("setcontent");
    					contentFound = true;
		        	}
		        	
				} catch (JSONException e) {
					Log.e("Make me Droid","Invalid JSON content while retrieving events.");
					e.printStackTrace();
				}
				break;
			}
			// Also reached when the server list is empty or every server returned null.
			if (!contentFound)
			{
				publishProgress("contentfailure");
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread with a single status string; the loading panel is hidden in every
		 * case.
		 */
		protected void onProgressUpdate(String ... result) 
		{
			String res = result[0];
			loading.setVisibility(View.GONE);
			if (res.equals("setcontent"))
			{
				try {
					JSONArray eventsList = json.getJSONArray("events");
					// A successful reply with an empty events array shows the no-content panel
					// rather than an empty gallery.
					if (eventsList.length()>0)
					{
			        	MMDCustomGallery galleryView = (MMDCustomGallery)events.findViewById(R.id.gallery);
			        	galleryView.setAdapter(new GalleryAdapter(eventsList));
			        	content.setVisibility(View.VISIBLE);
					}
					else
					{
				    	nocontent.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					Log.e("Make me Droid","Invalid JSON content fields while retrieving events.");
					e.printStackTrace();
			    	nocontent.setVisibility(View.VISIBLE);
				}

			}
			else if (res.equals("contentfailure"))
			{
		    	nocontent.setVisibility(View.VISIBLE);
			}
		}


    }

	
	

	/**
	 * No state is kept; the event list is fetched again on each initLayout.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
	}

}
