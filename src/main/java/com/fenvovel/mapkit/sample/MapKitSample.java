/*
 * Hosts a map view and connects the layout's buttons, toggles, region spinner and options menu to
 * map operations: zooming, region switching, a route overlay, a POI search that adds annotations,
 * a 2D vehicle marker moved by GPS, day/night colours, annotation layers and popups. initMapLayout
 * does the central work: it loads region credentials, passes them to MapService, inflates the
 * layout and attaches every listener. It runs from onCreate and again when a map view is re-added
 * or the region changes. Fields carry state between listeners across rebuilds, and work from GPS
 * callbacks, map callbacks and the POI search thread reaches the UI through runOnUiThread.
 */
package com.fenvovel.mapkit.sample;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvovel.map.engine.GLMapSurfaceView.MapColor;
import com.fenvovel.mapkit.Annotation;
import com.fenvovel.mapkit.Annotation.AnnotationLayer;
import com.fenvovel.mapkit.Annotation.AnnotationStyle;
import com.fenvovel.mapkit.Annotation.AnnotationType;
import com.fenvovel.mapkit.AuthenticationTask;
import com.fenvovel.mapkit.MapService;
import com.fenvovel.mapkit.MapView;
import com.fenvovel.mapkit.MapView.RenderMode;
import com.fenvovel.mapkit.MapView.TouchMode;
import com.fenvovel.mapkit.MapViewEventListener;
import com.fenvovel.mapkit.Overlay;
import com.fenvovel.mapkit.OverlayId;
import com.fenvovel.mapkit.Polyline;
import com.fenvovel.mapkit.Popup;
import com.fenvovel.mapkit.ShapeAttribute;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This app contains examples to show how to use multiple map views and 2D markers.
 */
public class MapKitSample extends Activity implements LocationListener, MapViewEventListener
{
	/**
	 * Map view of the current layout. Each initMapLayout call replaces it, and the listeners read
	 * this field at click time, so they act on whichever view was set last.
	 */
	private MapView mView;
	/**
	 * The one annotation added by the Add User Annotation button, or null when there is none.
	 * activatePopup and removeUserAnnotation act only when it is non-null, and the incident popup
	 * anchors to it.
	 */
	private Annotation annotation;
	/**
	 * Vehicle marker handed to setVehicle2D. It is null while the vehicle toggle is off, which
	 * lets the toggle tell whether a marker exists.
	 */
	private Annotation carAnnotation;
	/**
	 * Id returned by addOverlay. The route counts as shown only while both this and overlay are
	 * non-null.
	 */
	private OverlayId overlayId;
	/**
	 * Route overlay, built once by setAddPolyline and reused until setRemovePolyline sets it to
	 * null.
	 */
	private Overlay overlay;
	
	/**
	 * Annotations created by long presses, in the order they were added. The POI display toggle
	 * works on the last element, and turning the POI toggle off clears the list.
	 */
	private ArrayList<Annotation> userAnnotations = new ArrayList<Annotation>();
	
	/**
	 * Annotations built from POI search results. Look At POI and Suitable Zoom read this list, and
	 * the search toast reports its size.
	 */
	private ArrayList<Annotation> entityAnnotations = new ArrayList<Annotation>();
	
	/**
	 * Menu flags start true and are flipped before being sent to the map, so the first selection
	 * of each menu item sends false.
	 */
	private boolean isShowTrafficFlow = true;
	private boolean isShowTrafficIncidents = true;
	private boolean isShowTrafficCamera = true;
	private boolean isShowTrafficSpeedTrap = true;
	
	/**
	 * Holds the id returned by setVehicle2D when the vehicle marker is added. It stays -1 until
	 * then.
	 */
	private long vehicleAnnotationID = -1;
	//'na_stage' as default region
	private String regionValue = "na_stage";
	/**
	 * Filled by getRegionConfigProperties. It is null when the properties hold no key for the
	 * region or for the default.
	 */
	private String apiKey = "";
	/**
	 * Set together with apiKey. It can be null on its own when only the secret entry is absent.
	 */
	private String secret = "";
	
	/**
	 * Spinner index of the region last applied. It survives layout rebuilds, so the new spinner
	 * can be restored to it and the selection listener can skip callbacks that do not change the
	 * index.
	 */
	private int position = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// All setup lives in initMapLayout so that the Add MapView button and switchRegion can run
		// it again.
		initMapLayout();
	}
	
	
	/**
	 * Loads credentials for regionValue and passes them to MapService before setContentView
	 * inflates the layout that holds the map view. Each call creates fresh widgets and listeners.
	 * Fields such as position, regionValue, the annotation lists and overlay carry over into the
	 * new layout.
	 */
	protected void initMapLayout()
	{	
		// Sets apiKey and secret from the properties resource and falls back to the default
		// entries when the region has no key.
		getRegionConfigProperties(regionValue);

		//May fallback to default key/secret
		MapService.provideApiKeyAndSecret(apiKey, secret, MapKitSample.this, regionValue);			
		/*-------------------MapView--------------------------*/
		setContentView(R.layout.map_engine_test);
		// A new layout has a new map view without the earlier car or user annotation, and its
		// vehicle toggle is off.
		carAnnotation = null;
		annotation = null;
		
		// When the layout has no map view, the listener and GPS setup below are skipped.
		mView = (MapView) this.findViewById(R.id.commonMapSurfaceView);
		if( null != mView )
		{

			// Registers this activity for map events, so long presses, taps, popups and
			// connectivity changes reach the callbacks below.
			mView.setMapListener(MapKitSample.this);
			
			/*-------------------Register GPS to get car real-time position----*/
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			List<String> allProviders = locationManager.getAllProviders();
			
			// GPS updates are requested only when the device lists a GPS provider. Each update, at
			// most once per 1000 ms and 10 m, goes to onLocationChanged. Registering the same
			// listener again on a rebuild replaces the earlier request instead of adding a second
			// one.
			boolean haveGPS = allProviders.contains(LocationManager.GPS_PROVIDER);
			if (haveGPS)
			{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, MapKitSample.this);
			}
			
			// This is null when no GPS fix is cached, and it is passed to the map view unchanged.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			mView.setLocation(location);
			
			/*-------------------Set Touch Mode----*/
			mView.setTouchMode(TouchMode.AUTO);
		}
			
		
		/*-------------------Zoom in/Zoom out----------------------------*/
		final Button zoom_in_button = (Button) this.findViewById(R.id.zoomIn);
		if( null != zoom_in_button )
		{
			setZoomIn(zoom_in_button);
		}
			 
		final Button zoom_out_button = (Button) this.findViewById(R.id.zoomOut);
		if( null != zoom_out_button )
		{
			setZoomOut(zoom_out_button);
		}
		
		/*-------------------Region switch-----------*/
		final Button region_switch_btn = (Button) this.findViewById(R.id.toRegion);
		if( null != region_switch_btn )
		{
			switchToRegion(region_switch_btn);
		}
		
		final Spinner spinner = (Spinner)findViewById( R.id.regionSpinner );
		// Restores the previously applied region after a rebuild. position is read back so the
		// listener compares against the index the spinner actually holds.
		spinner.setSelection(position);
		position = spinner.getSelectedItemPosition();
		spinner.setOnItemSelectedListener(
		        new OnItemSelectedListener() {
		            @Override
		            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		            	
		            	// Selection callbacks also fire for programmatic selections. The index
		            	// check keeps such a callback from calling switchRegion, which rebuilds
		            	// the layout and would select again. For example, with position 0, picking
		            	// index 2 stores 2 and switches.
		            	if ( position != pos)
		            	{
		            		position = pos;
		            		
		            		switchRegion(pos);
		            	}
		            }
		            @Override
		            public void onNothingSelected(AdapterView<?> parent) {
		            }
		        });
		
		/*-------------------Display Route----------------------------------------------*/
		ToggleButton route_btn = (ToggleButton) findViewById(R.id.showRoute);
		route_btn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean check) 
		{	
			if(check)
			{
				// Turning the toggle on adds the route overlay and centres the camera on a fixed
				// point. Turning it off removes the overlay.
				setAddPolyline();
				
				Location location = new Location("default");
				location.setLatitude(37.77139);
				location.setLongitude(-122.42401);
				
				mView.lookAt(location);
			}
			else
			{
				setRemovePolyline();
			}
		  }
		});
		
		/*-------------------Display POI--------------------------------*/
		ToggleButton poi_btn = (ToggleButton) findViewById(R.id.searchPoi);
		poi_btn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) 
				{	
					if(check)
					{
						// The POI search runs on its own thread. Its annotations and result toast
						// are posted back through runOnUiThread.
						Thread thread= new Thread( new Runnable () {
							@Override
							public void run() {
								// The search centre is the map camera's location at the time the
								// thread runs.
								addPoiAnnotations(mView.getCameraLocation());
							}
						});
								
						thread.start();

					}
					else
					{
						// Removes every user and entity annotation and clears both lists, which
						// covers long-press pins as well as POI results.
						setRemoveAnnotations();
					}
				}
		    });
			
		
		/*-------------------Show Vehicle in 2D----------------------------------------------*/
		ToggleButton vehicle_btn = (ToggleButton) findViewById(R.id.vehicleSwitch);
		vehicle_btn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean check) 
					{	
						if(check)
						{
							// This guard keeps a repeated checked callback from adding a second
							// vehicle marker.
							if (carAnnotation == null )
							{	
								// The marker starts at getDefaultLocation. GPS fixes with a
								// positive bearing later move the vehicle through
								// setVehiclePosition.
								carAnnotation = new Annotation(MapKitSample.this, R.drawable.ic_launcher, getDefaultLocation());
								carAnnotation.setHorizontalAlignment(Gravity.CENTER);
								carAnnotation.setVerticalAlignment(Gravity.CENTER);
							    
							    // Vehicle mode makes the camera follow the marker in head-up 3D.
							    // The off branch reverses both settings back to north-up 2D.
							    vehicleAnnotationID = mView.setVehicle2D( carAnnotation );
							    
								mView.followVehicle(true);
								
								mView.setRenderMode(RenderMode.HEAD_UP_3D);
							}
						}
						else
						{
							if( null != carAnnotation )
							{
								// The vehicle marker is removed through the same removeAnnotation
								// call used for ordinary annotations.
								mView.removeAnnotation(carAnnotation);
								carAnnotation = null;
								
								mView.followVehicle(false);
								
								mView.setRenderMode(RenderMode.NORTH_UP_2D);
							}
						}
					}
		 });
		
		/*-------------------Show/Hide MapView----------------------------------------------*/
		ToggleButton visibility_btn = (ToggleButton) findViewById(R.id.visibility);
		visibility_btn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean check) 
					{	
						if(check)
						{
							if(mView!=null)
							{
								// Checked hides the map with GONE, so it takes no layout space.
								// Unchecked shows it again.
								mView.setVisibility(View.GONE);
							}
						}
						else
						{
							if(mView!=null)
							{
								mView.setVisibility(View.VISIBLE);
							}
						}
					}
		 });
		
		
		/*-------------------Display Day/Night mode-----------------------------------------------------*/
		ToggleButton day_night_btn = (ToggleButton) findViewById(R.id.dayNightSwitch);
		day_night_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean check) {
						// Checked means day colours and unchecked means night colours.
						mView.setMapColor( (check ? MapColor.day : MapColor.night) );
					}
				});
		
		/*-------------------Day/Night mode button default status(test)-----------------*/
		MapColor color = mView.getMapColor();
		// Syncs the toggle with the map's current colour. When setChecked changes the toggle's
		// state, the listener above fires and sets the same colour again. Colours other than day
		// and night leave the toggle as it is.
		switch(color)
		{
			case day:
				day_night_btn.setChecked(true);
				break;
			case night:
				day_night_btn.setChecked(false);
				break;
			default:
				break;
		}
		
		/*-------------------Look at POI-----------------------------------------------------*/
		final Button look_at_poi_button = (Button) this.findViewById(R.id.lookAtPoi);
		if( null != look_at_poi_button )
		{
			lookAtAnnotations(look_at_poi_button);
		}
		
		/*-------------------Calculate Suitable Zoom level for POI----------------------------*/
		final Button suitable_zoom_button = (Button) this.findViewById(R.id.suitableZoom);
		if( null != suitable_zoom_button )
		{
			calculateZoom(suitable_zoom_button);
		}
		
		/*-------------------Disable User POI Layer----------------------*/
		ToggleButton layer_status_btn = (ToggleButton) findViewById(R.id.POILayerController);
		layer_status_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean check) {
						// Checked disables the UserDefinedFirst layer. Both long-press pins and
						// the single user annotation are placed on that layer.
						if( true == check)
						{
							if(mView!=null)
							{
								mView.disableAnnotationLayer(AnnotationLayer.UserDefinedFirst);
							}
						}
						else
						{
							if(mView!=null)
							{
								mView.enableAnnotationLayer(AnnotationLayer.UserDefinedFirst);
							}
						}
					}
				});
		
		/*-------------------Hide User POI (UserDefinedFirst layer)----------------------*/
		ToggleButton poi_visibility_btn = (ToggleButton) findViewById(R.id.POIDisplayController);
		poi_visibility_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean check) {
						if( true == check)
						{
							if(mView!=null)
							{
								//the annotation in last position of user annotation list(from 0)
								// is the latest added
								int annotation_index = -1;
								
								// Index of the newest long-press pin, or -1 when the list is
								// empty. For example, a size of 3 gives index 2. The single user
								// annotation is not in this list, so it is never hidden here.
								if ( userAnnotations.size() > 0 ) 
								{
									annotation_index = userAnnotations.size()-1;
								}
									
								if( annotation_index > -1 )
								{
									mView.hideAnnotation(userAnnotations.get(annotation_index));
								}
							}
						}
						else
						{
							if(mView!=null)
							{
								//the annotation in last position of user annotation list(from 0)
								// is the hidden annotation
								int annotation_index = -1;
								
								// The index is recomputed when the toggle is clicked, so the show
								// branch acts on whatever pin is last at that moment.
								if ( userAnnotations.size() > 0 ) 
								{
									annotation_index = userAnnotations.size()-1;
								}
									
								if( annotation_index > -1 )
								{
									mView.showAnnotation(userAnnotations.get(annotation_index));
								}
							}
						}						
					}
				});
						
		/*-------------------Load User Configurations----------------------*/
		final Button user_conf_btn = (Button) this.findViewById(R.id.loadUserConfigurations);
		if( null != user_conf_btn )
		{
			loadUserConfigurations(user_conf_btn);
		}
		
		/*-------------------Remove MapView----------------------*/
		final Button remove_map_view_btn = (Button) this.findViewById(R.id.removeMapView);
		if( null != remove_map_view_btn )
		{
			removeMapView(remove_map_view_btn);
		}
		
		/*-------------------Add MapView----------------------*/
		final Button add_map_view_btn = (Button) this.findViewById(R.id.addMapView);
		// Add MapView rebuilds the layout only when no map view is attached.
		if( null != add_map_view_btn )
		{
			addMapView(add_map_view_btn);
		}

		/*-------------------Add User Annotation----------------------*/
		final Button add_user_annotation_btn = (Button) this.findViewById(R.id.addUserAnnotation);
		if( null != add_user_annotation_btn )
		{
			addUserAnnotation(add_user_annotation_btn);
		}
		
		/*-------------------Remove User Annotation----------------------*/
		final Button remove_user_annotation_btn = (Button) this.findViewById(R.id.removeUserAnnotation);
		if( null != remove_user_annotation_btn )
		{
			removeUserAnnotation(remove_user_annotation_btn);
		}
		
		/*-------------------Activate Popup----------------------*/
		final Button activate_popup_btn = (Button) this.findViewById(R.id.activatePopup);
		if( null != activate_popup_btn )
		{
			activatePopup(activate_popup_btn);
		}
		
		/*-------------------Remove Popup----------------------*/
		final Button remove_popup_btn = (Button) this.findViewById(R.id.removePopup);
		if( null != remove_popup_btn )
		{
			removePopup(remove_popup_btn);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Forwards pause and resume to the current map view so it can follow the activity
		// lifecycle.
		mView.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mView.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Stops the GPS updates that initMapLayout requested for this listener.
		locationManager.removeUpdates(MapKitSample.this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back moves the task to the background instead of finishing the activity, so the map and
		// its state are kept.
		moveTaskToBack (true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map_engine_test, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// Each traffic item flips its flag, sends the new value to the map and returns true to
		// consume the click. Other items fall through to the superclass.
		switch(id)
		{
			case R.id.menu_traffic_flow:
				isShowTrafficFlow = !isShowTrafficFlow;
				mView.setDisplayTraffic( isShowTrafficFlow );
				return true;
			case R.id.menu_traffic_incidents:
				isShowTrafficIncidents = !isShowTrafficIncidents;
				mView.setDisplayTrafficIncidents( isShowTrafficIncidents );
				return true;
			case R.id.menu_traffic_cameras:
				isShowTrafficCamera = !isShowTrafficCamera;
				mView.setDisplayTrafficCameras( isShowTrafficCamera );
				return true;
			case R.id.menu_speed_traps:
				isShowTrafficSpeedTrap = !isShowTrafficSpeedTrap;
				mView.setDisplaySpeedTraps( isShowTrafficSpeedTrap );
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		// getBearing returns 0.0 when a fix has no bearing. Only fixes with a positive bearing
		// move the vehicle, so bearingless fixes, and fixes whose bearing is exactly 0.0, are
		// ignored.
		float bearing = location.getBearing();
		
		if(bearing > 0)
		{
			mView.setVehiclePosition( location );
		}
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
	}
	
	
	@Override
	public void mapLoadStatusChanged(MapViewEventListener.MapLoadStatus mapLoadStatus)
	{
		/*-------MapViewEventListener--------------*/
		if(mapLoadStatus == MapViewEventListener.MapLoadStatus.Rendered)
		{
		}
	}
	
	@Override
	public void mapIsPanning()
	{
		
	}
	
	@Override
	public void mapIsZooming()
	{
		
	}
	
	@Override
	public void mapDidZoom(float zoomLevel)
	{
		
	}
	
	@Override
	public Popup annotationWasTapped(Annotation anno)
	{
		TextView textView = new TextView( getApplicationContext() );
		textView.setText(  "Annotation popup" );
		textView.setGravity( Gravity.CENTER );
		textView.setBackgroundColor( Color.RED );
		textView.setFocusable(false);
		
		ViewGroup parentView = (ViewGroup) findViewById(R.id.frameLayout);
		
		Popup popup = new Popup( parentView , textView, 300,80);
		popup.annotation = anno;
		popup.offsetY = -70;
		popup.setScreenLocked(false);
		
		return null; //Use customized popup
	}
	
	@Override
	public Popup trafficIncidentTappedAtCrossStreet(String crossStreet, String message)
	{
		// Incident popup: a fixed-text 300 by 80 view shown 70 units above its anchor. The anchor
		// is the single user annotation field, which is null when that annotation does not exist.
		TextView textView = new TextView( getApplicationContext() );
		textView.setText(  "Incident popup" );
		textView.setGravity( Gravity.CENTER );
		textView.setBackgroundColor( Color.RED );
		textView.setFocusable(false);
		
		ViewGroup parentView = (ViewGroup) findViewById(R.id.frameLayout);
		
		Popup popup = new Popup( parentView , textView, 300,80);
		popup.annotation = annotation;
		popup.offsetY = -70;
		popup.setScreenLocked(false);
		
		
		return popup;
	}
	
	@Override
	public boolean mapWasTappedAtLocation(Location location, boolean isLongPress)
	{
		// A long press adds a user-defined pin at the pressed location on the UI thread and
		// returns false, so the map's default action is skipped. Short taps return true.
		boolean doDefaultAction = true;
		if(isLongPress)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setAddAnnotation(AnnotationSource.UserDefined, location, "");
					
				}
			});
			doDefaultAction = false;
		}
		
		return doDefaultAction;
	}

	@Override
	public void connectivityStatusChanged(ConnectivityStatus connStatus) 
	{
		// Each handled status shows a toast on the UI thread, and Rejected uses the long duration.
		// Other statuses are ignored.
		switch( connStatus )
		{
			case Authenticated:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Authentication success!", Toast.LENGTH_SHORT).show();	
					}
				});
				break;
			case Unreachable:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Server unreachable!", Toast.LENGTH_SHORT).show();	
					}
				});
				break;
			case Rejected:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Authentication fail!", Toast.LENGTH_LONG).show();	
					}
				});
				break;
			default:
				//do nothing
		}

	}
	/*=========================TOOL==========================*/
	private void setZoomIn(Button button)
	{
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Zooms one level from the current level with animation, for example from 12.0
					// to 13.0. Any limit on the level is up to MapView.
					mView.setZoomLevel(mView.getZoomLevel()+1.0f, true);
				}
			});
		}
	}
	
	private void setZoomOut(Button button)
	{
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mView.setZoomLevel(mView.getZoomLevel()-1.0f, true);
				}
			});
		}
	}
	
	private void switchToRegion(Button button)
	{
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					//Set zoom level as 7, to let the city won't be too small(means the map color level) 
					//or too big (means the map data can't be loaded well)
					mView.setZoomLevel(7.0f, true);
					
					// Runs after the zoom change, so the camera moves to the region's point at
					// level 7.
					moveToLocationBasedOnRegion();
				}
			});
		}
	}
	
	/**
	 * Tells setAddAnnotation which list the new annotation belongs to and what popup text it gets.
	 */
	public enum AnnotationSource
	{
		UserDefined,
		Entity;
	}

	/**
	 * Builds a centred 64 by 64 pin on the UserDefinedFirst layer, adds it to the map, and records
	 * it in userAnnotations or entityAnnotations. Callers reach it on the UI thread. The local
	 * variable hides the annotation field, so the single user annotation is not affected.
	 */
	public void setAddAnnotation(AnnotationSource source, Location location, String text)
	{

		Annotation annotation = new Annotation(MapKitSample.this, R.drawable.group, location);
		
		annotation.setType( AnnotationType.LatLonToScreen2D );
		
		annotation.setHorizontalAlignment(Gravity.CENTER);
		
		annotation.setVerticalAlignment(Gravity.CENTER);
		
		annotation.setWidth(64);	
		annotation.setHeight(64);
		
		annotation.setLayer(Annotation.AnnotationLayer.UserDefinedFirst);

		annotation.setStyle(AnnotationStyle.ScreenAnnotationPin);
		
		switch( source )
		{
			case UserDefined:
				
				annotation.setPopupText("User Annotation "+( userAnnotations.size()+1 )+": "+location.toString());
				
				annotation.setPopupText("");
				
				mView.addAnnotation(annotation);
				
				userAnnotations.add(annotation);
				
				break;
			case Entity:
				
				// Entity pins take the place name passed in as their popup text.
				annotation.setPopupText(text);
				
				mView.addAnnotation(annotation);

				entityAnnotations.add(annotation);
				
				break;
			default:
				
				//Not supported yet
		}
	}
	
	private void setRemoveAnnotations()
	{
		if( null != userAnnotations )
		{
			// Removes each pin from the map before clearing the list. The next long-press pin then
			// numbers itself from 1 again, because its label uses the list size plus one.
			for( int i=0; i< userAnnotations.size(); i++)
			{
				mView.removeAnnotation(userAnnotations.get(i));
			}
			userAnnotations.clear();
		}
		
		if( null != entityAnnotations )
		{
			for( int i=0; i<entityAnnotations.size(); i++)
			{
				mView.removeAnnotation(entityAnnotations.get(i));
			}
			
			entityAnnotations.clear();
		}
	}
	
	
	/**
	 * Get the default location
	 * @return the default location
	 */
	public Location getDefaultLocation()
	{
		// Fixed starting point for the vehicle marker before any GPS fix arrives.
		Location location = new Location("default");
		location.setLatitude(42.3289);
		location.setLongitude(-83.0397);
		return location;
	}
	
	private void setAddPolyline()
	{
		/*-------------------Add Polyline---------------------------*/
		if( null == overlay )
		{
			overlay = new Overlay();
			
			Polyline polyLine = new Polyline();
			
			ArrayList<Location> path = new ArrayList<Location>();
			
			ShapeAttribute attribute = new ShapeAttribute();
			attribute.setColor(0x3F0000FF);
			attribute.setLineWidth(2.0);
			attribute.setStretchFactor(1.0);
			attribute.setPatterned(false);
			attribute.setTextureResourceName("RoadTexture.png");
			attribute.setTextureResourceHeight(32);
			attribute.setTextureResourceWidth(32);
				    		
    		//utilize array to add points on polyLine
    		String[] stringPoints = getResources().getStringArray(R.array.Polyline);
    		
    		for ( int i = 0; i<stringPoints.length; i++ )
    		{
    			// Each Polyline array entry is a "lat,lon" pair. For example, "1.5,2.5" gives
    			// latitude 1.5 and longitude 2.5. An entry without a comma throws
    			// ArrayIndexOutOfBoundsException, and a non-numeric part throws
    			// NumberFormatException.
    			String[] latlon= stringPoints[i].split(","); 
    			Double lat = Double.parseDouble(latlon[0]);
    			Double lon = Double.parseDouble(latlon[1]);
    			
    			Location location = new Location("default");
    			location.setLatitude(lat);
    			location.setLongitude(lon);
    			path.add(location);
    			
    		}
			polyLine.setPath(path);
			polyLine.setAttribute(attribute);
			
			overlay.addShape(polyLine);
		}
		
		// Every call adds the overlay and stores the new id, which setRemovePolyline later needs.
		overlayId = mView.addOverlay(overlay);
	}
	
	private void setRemovePolyline()
	{
		// Removes the overlay only when both the overlay and its id exist. Setting both to null
		// makes the next toggle-on rebuild the polyline.
		if( null != overlay && null != overlayId )
		{
			mView.removeOverLay(overlayId);
			
			overlayId = null;
			overlay = null;
		}
	}
	
	/**
	 * Expects an object with a "results" array. Each result's "place" supplies a "name" and an
	 * "address" array, and each address's "geo_coordinates" becomes one Entity pin, so a place
	 * with two addresses gives two pins. The org.json getters throw JSONException for a missing
	 * key, which stops parsing: pins already added stay, and no toast is shown.
	 */
	private void parseSearchResponse(String response_string)
	{
		JSONObject jsonObj;
		try 
		{
			jsonObj = new JSONObject(response_string);
			
			JSONArray resultArr = jsonObj.getJSONArray("results");
			
			if ( resultArr != null)
			{
				int sum = resultArr.length();
				
				for ( int i =0; i<sum; i++)
				{
					JSONObject resultObj = (JSONObject)resultArr.get(i);
					
					JSONObject place = null;
					
					if ( resultObj != null)
					{
						place = resultObj.getJSONObject("place");
					}
					
					if (place !=null)
					{
						String name = place.getString("name");
						JSONArray address = place.getJSONArray("address");
						
						if (address != null)
						{
							for (int j=0; j<address.length(); j++)
							{
								JSONObject addressObj = (JSONObject)address.get(j);
								
								if( addressObj != null)
								{
									JSONObject coor = addressObj.getJSONObject("geo_coordinates");
									
									if ( coor != null )
									{
										double lat_t = coor.getDouble("latitude");
										double lon_t = coor.getDouble("longitude");

										Location location = new Location("poi");
										location.setLatitude(lat_t);
										location.setLongitude(lon_t);
										setAddAnnotation( AnnotationSource.Entity, location,name);
										
									}
								}
							}
						}
					}
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The count is the size of the whole entity list at the time the toast
						// runs.
						Toast.makeText(getApplicationContext(), "POI search result: "+ entityAnnotations.size() +" POIs found!", Toast.LENGTH_SHORT).show();	
					}
				});
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the worker thread. It builds a signed GET request for a fixed query near the given
	 * location, and GET fills the one-element array with the body while returning the status code.
	 * Only a 200 response is parsed, on the UI thread. Any other code adds nothing and shows
	 * nothing.
	 */
	private void addPoiAnnotations(Location location)
	{
		String[] response_string={""};
		
		String api_key = "YOUR_API_KEY";
		String api_secret = "YOUR_API_SECRET";
		
		// The request signature is derived from the key and secret by AuthenticationTask.
		String signature=AuthenticationTask.generateSignature(api_key, api_secret);
		
		String latitude = String.valueOf(location.getLatitude());
		String longitude = String.valueOf(location.getLongitude());
		
		String url = "https://search.example/entity/v4/search/json?api_key="+api_key+"&api_signature="+signature+"&location="+latitude+","+longitude+"&query=coffee";
		
		int responseCode = AuthenticationTask.GET(url, response_string);
		
		if( responseCode == 200 )
		{

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					parseSearchResponse(response_string[0]);
				}
			});
			
		}
	}
	
	private void lookAtAnnotations(Button button)
	{
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if( mView!=null )
					{
						// Moves the camera to take in all POI pins currently in the entity list.
						mView.lookAt(entityAnnotations);
					}
				}
			});
		}
	}
	
	private void calculateZoom(Button button)
	{
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if( mView!=null )
					{
						//the last one is the poi selected
						int annotation_index = -1;
						
						// Treats the last POI pin as the selected one. For example, 5 pins give
						// index 4. The zoom is computed from the whole list and that pin, and
						// nothing happens when the list is empty.
						if ( entityAnnotations.size() > 0 ) 
						{
							annotation_index = entityAnnotations.size()-1;
						}
						
						if( annotation_index > -1 )
						{
							float zoom = mView.calculateZoom(entityAnnotations, entityAnnotations.get(annotation_index));
							String zoomStr = "Suitable POI's zoom: "+zoom;
							Toast.makeText(getApplicationContext(), zoomStr, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	
	private void loadUserConfigurations(Button button)
	{	
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if( mView!=null )
					{
						// Loads the named configuration file into the map view. Where the file is
						// read from is up to MapView.
						mView.loadConfiguration("user_test.json");
					}
				}
			});
		}
	}
	
	private void removeMapView(Button button)
	{	
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Detaches the current map view from its parent. The mView field still refers
					// to the detached view until Add MapView rebuilds the layout.
					MapView view = (MapView) findViewById(R.id.commonMapSurfaceView);
					
					if(view!=null)
					{
						ViewGroup parent = (ViewGroup)view.getParent();
						parent.removeView(view);
					}
				}
			});
		}
	}
	
	private void addMapView(Button button)
	{	
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MapView view = (MapView) findViewById(R.id.commonMapSurfaceView);
					
					// A rebuild replaces the whole content view, so the map view and every button
					// listener are created anew.
					if(view==null)
					{
						initMapLayout();
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Switch MapKit between different regions (needs the region's api key/secret).
	 * @param pos index of the selected entry in the Regions array
	 */
	private void switchRegion(int pos)
	{
		// An entry must split on "-" into exactly two parts. "na-stage" gives "na_stage", a
		// "production" suffix keeps only the first part, and any other suffix also keeps only the
		// first part. Entries with more or fewer parts only show an error toast.
		String[] regions = getResources().getStringArray(R.array.Regions);
		 
		String[] items = regions[pos].split("-");
		
		if( items != null && items.length == 2 )
		{
		
			if( items[1].equals("production") )
			{
				regionValue = items[0];
			}
			else if ( items[1].equals("stage") || items[1].equals("dev") )
			{
				regionValue = items[0]+"_"+items[1];
			}
			else
			{
				//Not getting what you want, let's keep as default
				regionValue = items[0];
			}
			
			
			// The old view is detached before the rebuild, and the rebuild reloads credentials for
			// the new regionValue.
			MapView view = (MapView) findViewById(R.id.commonMapSurfaceView);
			
			if(view!=null)
			{
				ViewGroup parent = (ViewGroup)view.getParent();
				parent.removeView(view);
			}
			
			// initMapLayout also clears the single user annotation, which was on the detached view,
			// so addUserAnnotation creates a fresh one on the new view.
			initMapLayout();
		}
		else
		{
			//Handle other region exception here
			
			Toast.makeText(this, "Region config error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void moveToLocationBasedOnRegion()
	{
		/**
		 * -------------------------Option -- default loaction for different Region--------------------------
		 * You may provider other Region's default location 
		 */
		String region = regionValue.split("\\_")[0];
		
		int regionId = getResourceId(region, R.array.class);
		
		String[] latiLongitude = getResources().getStringArray(regionId);
		
		Location location = new Location("default");
		location.setLatitude(Double.parseDouble(latiLongitude[0]));
		location.setLongitude(Double.parseDouble(latiLongitude[1]));
		
		 mView.lookAt(location);
		 
		 Toast.makeText(this, "Region switch to " + region, Toast.LENGTH_SHORT).show();
		
	}
	
	
	
	private void addUserAnnotation(Button button)
	{	
		
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Location annoLoc = new Location("annotation loc");
					annoLoc.setLatitude(37.3739);
					annoLoc.setLongitude(-121.9990);
					
					// Creates the single user annotation only once. Further clicks do nothing
					// until Remove User Annotation sets it to null. Its label uses the long-press
					// list size, but it is not added to that list.
					if ( annotation == null )
					{
						annotation = new Annotation(MapKitSample.this, R.drawable.group, annoLoc);
						annotation.setType( AnnotationType.LatLonToScreen2D );
						
						annotation.setHorizontalAlignment(Gravity.CENTER);
						annotation.setVerticalAlignment(Gravity.CENTER);
						
						annotation.setWidth(64);	
						annotation.setHeight(64);
						
						annotation.setLayer(Annotation.AnnotationLayer.UserDefinedFirst);
						annotation.setStyle(AnnotationStyle.ScreenAnnotationPin);
						
						annotation.setPopupText("User Annotation "+( userAnnotations.size()+1 )+": "+annoLoc.toString());
						mView.addAnnotation(annotation);
					}
				}
			});
		}
	}

	private void removeUserAnnotation(Button button)
	{	
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Setting the field to null lets the next Add User Annotation click create the
					// annotation again.
					if( mView!=null && annotation!=null )
					{
						mView.removeAnnotation(annotation);
						annotation = null;
					}
				}
			});
		}
	}
	
	private void activatePopup(Button button)
	{	
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The forced popup needs the single user annotation as its anchor, so it is
					// skipped when none exists.
					if( mView!=null && annotation!=null )
					{
						
						TextView textView = new TextView( getApplicationContext() );
						textView.setText(  "Forced popup");
						textView.setGravity( Gravity.CENTER );
						textView.setBackgroundColor( Color.RED );
						textView.setFocusable(false);
						
						ViewGroup parentView = (ViewGroup) findViewById(R.id.frameLayout);
						
						Popup popup = new Popup( parentView , textView, 300,80);
						popup.annotation = annotation;
						popup.offsetY = -70;
						popup.setScreenLocked(false);
						
						mView.activatePopup(popup);
					}
				}
			});
		}
	}
	
	private void removePopup(Button button)
	{	
		if ( button != null )
		{
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if( mView!=null )
					{
						mView.removePopup();
					}
				}
			});
		}
	}
	
	/**
	 * Looks up a static int field by name on the given class through reflection. For a static
	 * field, the object passed to getInt is ignored. Any failure, such as a missing field, is
	 * rethrown as a RuntimeException that names the field and class.
	 */
	private int getResourceId(String variableName, Class<?> resourceClass) 
	{
	    try 
	    {
	        Field idField = resourceClass.getDeclaredField(variableName);
	        return idField.getInt(idField); 
	    } 
	    catch (Exception e) 
	    {
	        throw new RuntimeException("No resource ID found for: "
	                + variableName + " / " + resourceClass, e);
	    }
	}
	
	/**
	 * Reads a properties resource from the class path. Keys are the lowercased region plus "_key"
	 * or "_secret", for example "na_stage_key". After an IOException the stack trace is printed
	 * and the properties stay empty, so both values come out null.
	 */
	private void getRegionConfigProperties( String region )
	{
		// Open the file
		InputStream inputStream = MapKitSample.class.getResourceAsStream("/assets/user_res/user.properties");
		Properties properties = new Properties();
		
		try 
		{
			properties.load(inputStream);
			inputStream.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		String regionName = region.toLowerCase();
		
		//Get values based on region
		apiKey = properties.getProperty(regionName+"_key");
		secret = properties.getProperty(regionName+"_secret");
		
		//May fallback to default key/secret
		if( apiKey == null || apiKey.isEmpty() )
		{
			regionName = "default";
			apiKey = properties.getProperty(regionName+"_key");
			secret = properties.getProperty(regionName+"_secret");
		}
	}
}
