package com.fenvovel.mapkit;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.map.engine.GLMapSurfaceView;

import java.util.ArrayList;

/**
 * A view that display a map
 */
public class MapView extends GLMapSurfaceView {

	/**
	 * RenderMode constants to indicate the render mode of map engine
	 * 
	 */
	public enum RenderMode {
		/**
		 * Each constant is mapped by hand to a GLMapSurfaceView.RenderMode in setRenderMode, so a
		 * constant added here also needs a case there.
		 */
		NORTH_UP_3D, // 3D north up
		HEAD_UP_3D, // 3D head up
		NORTH_UP_2D, // 2D north up
		HEAD_UP_2D // 2D heading up
	};

	/**
	 * TouchMode to indicate the touch modes allowed when user touch on the map
	 * 
	 */
	public enum TouchMode {
		/**
		 * Passed unchanged to the engine's setMultiTouchMode, and getTouchMode returns the
		 * engine's value unchanged.
		 */
		AUTO,
		INVALID,
		PAN,
		PAN_AND_ZOOM,
		ZOOM,
		PAN_AND_ZOOM_AND_ROTATE,
		ROTATE,
		TILT
	}

	/**
	 * RasterMode to indicate the current map style
	 * 
	 */
	public enum RasterMode {
		/**
		 * Each constant is turned into a fixed engine code in setRasterMode, so a constant added
		 * here also needs a case there.
		 */
		NONE, // no raster layer
		RASTER_ROAD, // rendering map with raster roads
		SATELLITE, // rendering map with satellite imagery
		TERRAIN_RASTER_ROAD, // rendering map with raster roads and terrains
		TERRAIN_SATELLITE
		// rendering map with satellite imagery and terrains
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            : Application context
	 */
	public MapView(Context context) {
		super(context);
		// A view built in code passes its own id to init, while the inflated one below passes
		// Integer.MIN_VALUE instead.
		init(this.getId());
	}

	/**
	 * Constructor used when class on inflated from xml.
	 * 
	 * @param context
	 *            : Application context
	 * @param attrs
	 *            : Attribute
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(Integer.MIN_VALUE);
	}

	/**
	 * Returns a location object that is representing the current position of
	 * the camera.
	 * 
	 * @return The center location of the map as Location object.
	 */
	@Override
	public Location getCameraLocation() {
		return super.getCameraLocation();
	}

	/**
	 * Returns a Location that maps to the point in the receiver’s in view
	 * coordinates
	 * 
	 * @param cgPoint
	 *            The point in the receiver’s in view coordinates
	 * @return The Location that maps to the specified point.
	 */
	public Location getLocationForScreenPoint(Point cgPoint) {
		// Only x and y are read, and a null point throws NullPointerException.
		return super.getLatLon(cgPoint.x, cgPoint.y);
	}

	/**
	 * Remove an annotation that was previously added to the map view. If
	 * annotation was not added to the map view, the call will result to no-op.
	 * 
	 * @param annotation
	 *            The annotation to be removed from map.
	 */
	@Override
	public void removeAnnotation(Annotation annotation) {
		super.removeAnnotation(annotation);
	}

	/**
	 * Add an annotation to map view. Annotation will be displayed only when its
	 * location is visible on current map drawing rectangle. Annotation gets
	 * partially outside the rectangle or annotation's location is outside map
	 * and panning/zooming the map will a cause annotation to be displayed on
	 * map. When panning/zoom results to annotation be hidden the annotation.
	 * 
	 * @param annotation
	 *            The annotation to be added to map.
	 * @return the value returned by the map engine for the added annotation
	 */
	@Override
	public long addAnnotation(Annotation annotation) {
		return super.addAnnotation(annotation);
	}

	public void updateAnnotationLocation(Annotation annotation) {
		// Goes through the engine's two-argument addAnnotation with true, unlike addAnnotation
		// above, which uses the one-argument form.
		super.addAnnotation(annotation, true);
	}

	/**
	 * Routine to show(display) a annotation on map. If annotation's location is
	 * not visible on current map view(map drawing rectangle) then the
	 * annotation will not be shown and process is deferred till map panned/zoom
	 * to the annotation's location.
	 * 
	 * @param annotation
	 *            The annotation object to be displayed.
	 * @return true: annotation is valid and will be showed on map.
	 *         false: annotation is not valid or already added to map.
	 */
	@Override
	public boolean showAnnotation(Annotation annotation) {
		return super.showAnnotation(annotation);
	}

	/**
	 * Routine to hide(remove from display) a annotation on map.
	 * 
	 * @param annotation
	 *            The annotation to be hidden from display.
	 * @return true: Annotation is valid and visible and will be hidden from
	 *         display. false: Annotation is not valid or already hidden(not
	 *         visible on map currently)
	 */
	@Override
	public boolean hideAnnotation(Annotation annotation) {
		return super.hideAnnotation(annotation);
	}

	/**
	 * Sets dark appearance style of current map.
	 * 
	 * @param newMode
	 *            : night mode flag: true, set night style; false, set daytime style
	 */
	public void setNightMode (boolean newMode) {
		// Only MapColor.night counts as night in isNightMode, so any other engine color reads back
		// as day.
		super.setMapColor (newMode ? MapColor.night : MapColor.day );
	}

	/**
	 * Query if current map is in night appearance style.
	 * 
	 * @return true: if current map is in night appearance style.
	 */
	public boolean isNightMode () {
		return super.getMapColor() == MapColor.night;
	}

	/**
	 * Sets rendering map with raster(if network available) or vector(if offline
	 * and if MapView is initialized as local or mixed mode) layer
	 * 
	 * @param newMode
	 *            : type enum RasterMode, the rendering mode
	 */
	public void setRasterMode (RasterMode newMode) {
		// The engine codes do not follow enum order: NONE is 7 and SATELLITE is 0. Keep this table
		// rather than using ordinal(). A null newMode throws at the switch. A constant with no
		// case leaves -1, which is then passed to the engine.
		int engineRasterMode = -1;
		switch(newMode) {
		case RASTER_ROAD:
			engineRasterMode = GLEngineJNI.eRasterEnable_Road;
			break;
		case TERRAIN_RASTER_ROAD:
			engineRasterMode = GLEngineJNI.eRasterEnable_TerrainRoad;
			break;
		case NONE:
			engineRasterMode = GLEngineJNI.eRasterEnable_NONE;
			break;
		case SATELLITE:
			engineRasterMode = GLEngineJNI.eRasterEnable_Aerial;
			break;
		case TERRAIN_SATELLITE:
			engineRasterMode = GLEngineJNI.eRasterEnable_TerrainAerial;
			break;
		default:
			break;
		}
		// Calls the inherited int overload, not this method again, because the argument is an int.
		setRasterMode (engineRasterMode);
	}

	/**
	 * Arrange the map to make sure the annotations are displayed in current
	 * screen. The algorithm will arrange the map center location to center of
	 * the annotation bounding box if possible and adjust current zoom level to
	 * make sure all annotations are in screen.
	 * 
	 * @param annotations
	 *            : the ArrayList of annotations
	 * @see lookAt(double, double, double, double)
	 */
	public void lookAt(ArrayList<Annotation> annotations) {
		// A null or empty list leaves the camera unchanged.
		if (annotations != null && annotations.size() > 0) {
			// The bounds start from the first annotation, so min and max begin at a real point and
			// not at 0.
			Annotation anno = annotations.get(0);
			double topRightLatitude = anno.getLocation().getLatitude();
			double bottomLeftLatitude = anno.getLocation().getLatitude();
			double bottomLeftLongitude = anno.getLocation().getLongitude();
			double topRightLongitude = anno.getLocation().getLongitude();
			// Example: annotations at (37.4, -122.1) and (37.8, -121.9) give top 37.8, left
			// -122.1, bottom 37.4, right -121.9.
			for (Annotation annotation : annotations) {
				topRightLatitude = Math.max(topRightLatitude, annotation
						.getLocation().getLatitude());
				bottomLeftLatitude = Math.min(bottomLeftLatitude, annotation
						.getLocation().getLatitude());
				bottomLeftLongitude = Math.min(bottomLeftLongitude, annotation
						.getLocation().getLongitude());
				topRightLongitude = Math.max(topRightLongitude, annotation
						.getLocation().getLongitude());
			}
			// The argument order is top, left, bottom, right, matching lookAt(double, double,
			// double, double).
			lookAt(topRightLatitude, bottomLeftLongitude, bottomLeftLatitude,
					topRightLongitude);
		}
	}

	/**
	 * Calculate the zoom level base on annotatoin list and center position
	 * 
	 * @param annotations
	 *            : the ArrayList of annotations
	 * @param centerAnno
	 *            : annotation whose location is used as the map center
	 *            during calculation
	 * @return calculated zoom level
	 */
	@Override
	public float calculateZoom(ArrayList<Annotation> annotations,
			Annotation centerAnno) {
		return super.calculateZoom(annotations, centerAnno);
	}

	/**
	 * Pane the camera so the center location locates encountered to the map
	 * drawing rectangle. Don't change zoom level of camera.
	 * 
	 * @param location
	 *            The location of map to be centered.
	 */
	public void lookAt(Location location) {
		// Only pans, and the zoom level stays as it is.
		moveTo(location);
	}

	/**
	 * Arrange(pan and zoom) the map to make sure the region is displayed in map
	 * view.
	 * 
	 * @param topLatitude
	 *            top latitude value of the region.
	 * @param leftLongitude
	 *            left longitude value of the region
	 * @param bottomLatitude
	 *            bottom latitude value of the region
	 * @param rightLongitude
	 *            right longitude of the region.
	 * @see lookAt(ArrayList<Annotation>)
	 */
	public void lookAt(double topLatitude, double leftLongitude,
			double bottomLatitude, double rightLongitude) {
		// showRegion takes the same top, left, bottom, right order, so the values pass through
		// without reordering.
		showRegion(topLatitude, leftLongitude, bottomLatitude, rightLongitude);
	}

	/**
	 * Sets display traffic flows.
	 * 
	 * @param enable
	 *            : Traffic flows show flag: true, show; false, hide
	 */
	@Override
	public void setDisplayTraffic (boolean enable) {
		super.setDisplayTraffic(enable);
	}

	/**
	 * Set whether traffic incidents should be displayed.
	 * 
	 * @param enable
	 *            : traffic incidents show flag: true/false
	 */
	@Override
	public void setDisplayTrafficIncidents (boolean enable) {
		super.setDisplayTrafficIncidents(enable);
	}

	/**
	 * Set whether traffic cameras should be displayed.
	 * 
	 * @param enable
	 *            : traffic cameras show flag: true/false
	 */
	@Override
	public void setDisplayTrafficCameras (boolean enable) {
		super.setDisplayTrafficCameras(enable);
	}

	/**
	 * Set whether speed traps should be displayed.
	 * 
	 * @param enable
	 *            : speet traps show flag: true/false
	 */
	@Override
	public void setDisplaySpeedTraps (boolean enable) {
		super.setDisplaySpeedTraps(enable);
	}

	/**
	 * Set the vehicle visibility in the map
	 * 
	 * @param enable
	 *            : true, vehicle is visible; false, vehicle is invisible
	 */
	@Override
	public void setDisplayVehicle (boolean enable) {
		super.setDisplayVehicle(enable);
	}

	/**
	 * Control auto follow vehicle mode
	 * 
	 * @param isFollowing
	 *            : follow flag
	 */
	@Override
	public void followVehicle (boolean isFollowing) {
		super.followVehicle(isFollowing);

	}

	/**
	 * Create a 2D annotation to represent the vehicle.
	 * 
	 * @param customerVehicle
	 *            : the annotation to describe the vehicle
	 * @return pointer to the vehicle model instance under map engine
	 * @see setVehicle3D(String)
	 */
	@Override
	public long setVehicle2D(Annotation customerVehicle) {
		return super.setVehicle2D(customerVehicle);
	}

	/**
	 * Create the 3D Model to represent the vehicle.
	 * 
	 * @param vehicleNamePath
	 *            : path to the 3d model
	 * @return the pointer to the 3d vehicle model instance under map engine
	 * @see setVehicle2D(Annotation)
	 */
	@Override
	public long setVehicle3D(String vehicleNamePath) {
		return super.setVehicle3D(vehicleNamePath);
	}

	/**
	 * Set current vehicle position in real world
	 * location
	 */
	public void setVehiclePosition(Location location) {
		super.setVehicleLocation (location, false, false);
	}

	/**
	 * Set the map's render mode
	 * 
	 * @param newMode
	 *            : RenderMode type, the render mode
	 * @see RenderMode
	 */
	public void setRenderMode(RenderMode newMode) {
		// A null newMode throws at the switch. A constant with no case leaves null, which is then
		// passed to the engine.
		GLMapSurfaceView.RenderMode engineRenderMode = null;
		switch (newMode) {
		case NORTH_UP_2D:
			engineRenderMode = GLMapSurfaceView.RenderMode.m2dNorthUp;
			break;
		case HEAD_UP_2D:
			engineRenderMode = GLMapSurfaceView.RenderMode.m2dHeadingUp;
			break;
		case NORTH_UP_3D:
			engineRenderMode = GLMapSurfaceView.RenderMode.m3dNorthUp;
			break;
		case HEAD_UP_3D:
			engineRenderMode = GLMapSurfaceView.RenderMode.m3dHeadingUp;
			break;
		default:
			break;
		}

		// Resolves to the inherited overload because the argument is the engine's own RenderMode
		// type.
		setRenderMode(engineRenderMode);
	}

	/**
	 * Add a vector overlay to map
	 * 
	 * @param overlay
	 *            : the vectoy overlay object
	 * @return overlay id
	 */
	public OverlayId addOverLay(Overlay overlay) {
		// The public name has a capital L and wraps the engine's addOverlay. The returned id is
		// what removeOverLay needs.
		return super.addOverlay(overlay);
	}

	/**
	 * Remove all annotation from map
	 */
	@Override
	public void removeAllAnnotation() {
		super.removeAllAnnotation();
	}

	/**
	 * Remove a vector overlay from map
	 * 
	 * @param id
	 *            : the overlay id
	 */
	public void removeOverLay(OverlayId id) {
		super.removeOverlay(id);
	}

	/**
	 * Get a bitmap snapshot
	 * 
	 * @param x
	 *            : top-left x
	 * @param y
	 *            : top-left y
	 * @param width
	 *            : snapshot width
	 * @param height
	 *            : snapshot height
	 * @return a byte array of RGBA color data in bitmap
	 */
	public byte[] getSnapShot(int x, int y, int width, int height) {
		return super.getBitmapSnapshot(x, y, width, height);
	}

	/**
	 * Set touch mode
	 * 
	 * @param newMode
	 *            : TouchMode type, the touch mode to be set
	 * @see TouchMode
	 */
	public void setTouchMode(TouchMode newMode) {
		super.setMultiTouchMode(newMode);
	}

	/**
	 * get the touch mode
	 * 
	 * @return touch mode
	 */
	public final TouchMode getTouchMode() {
		return super.getMultiTouchMode();
	}

	/**
	 * Set the flag of using metric units
	 * 
	 * @param useMetricUnits
	 *            : the flag of using metric units
	 */
	public void setUseMetricUnits(Boolean useMetricUnits) {
		// The engine's English-units flag holds the inverse, so true means non-metric. Example:
		// setUseMetricUnits(true) stores false, and getUseMetricUnits then returns !false, which
		// is true. A null Boolean throws NullPointerException when unboxed.
		super.setEngineBooleanFlag(GLEngineJNI.eParameterBool_EnglishUnits, !useMetricUnits);
	}

	/**
	 * Get the flag of using metric units
	 * 
	 * @return the flag of using metric units
	 */
	public boolean getUseMetricUnits() {
		// Reads back the inverted flag, so it always agrees with setUseMetricUnits.
		return !super.getEngineBooleanFlag(GLEngineJNI.eParameterBool_EnglishUnits);
	}

	/**
	 * Get current zoom level
	 * 
	 * @return current zoom level
	 */
	@Override
	public float getZoomLevel () {
		return super.getZoomLevel ();
	}

	/**
	 * Change current zoom level
	 * 
	 * @param newZoomLevel
	 *            : new zoom level
	 * @param animated
	 *            : animated yes/no
	 */
	@Override
	public void setZoomLevel (float newZoomLevel, boolean animated) {
		super.setZoomLevel (newZoomLevel, animated);
	}

	/**
	 * Set position of the copyright text
	 * 
	 * @param x
	 *            new x position of text
	 * @param y
	 *            new y position of text
	 * @param width
	 *            width of the area which contains the copyright text
	 * @param height
	 *            height of the area which contains the copyright text
	 */
	@Override
	public void showCopyRight (int x, int y, int width, int height) {
		super.showCopyRight (x, y, width, height);
	}

	/**
	 * This override and the ones down to removePopup forward their arguments unchanged to
	 * GLMapSurfaceView.
	 */
	@Override
	public Annotation.AnnotationLayer unusedAnnotationLayer () {
		return super.unusedAnnotationLayer ();
	}


	@Override
	public void enableAnnotationLayer (Annotation.AnnotationLayer newLayer) {
		super.enableAnnotationLayer (newLayer);

	}

	@Override
	public void enableAnnotationLayers (
			ArrayList<Annotation.AnnotationLayer> newLayers) {
		super.enableAnnotationLayers (newLayers);

	}

	@Override
	public void disableAnnotationLayer (Annotation.AnnotationLayer newLayer) {
		super.disableAnnotationLayer (newLayer);

	}

	@Override
	public void disableAnnotationLayers (
			ArrayList<Annotation.AnnotationLayer> newLayers) {
		super.disableAnnotationLayers (newLayers);

	}

	@Override
	public void disableAllAnnotationLayers () {
		super.disableAllAnnotationLayers ();

	}

	@Override
	public void loadConfiguration (String configName) {
		super.loadConfiguration (configName);
	}

	@Override
	public void loadConfigurations (
			ArrayList<String> configNames) {
		super.loadConfigurations (configNames);
	}

	@Override
	public void loadConfigurationForTvOut (String configName) {
		super.loadConfigurationForTvOut (configName);
	}

	@Override
	public void setViewConfigPrefix (String newPrefix) {
		super.setViewConfigPrefix (newPrefix);
	}

	/**
	 * Set the server url
	 *
	 * @param vectorTileUrl
	 *            to access vector tiles web service
	 * @param vectorTileUrlParams
	 *            URL parameters to access vector tile web service
	 * @param trafficTileUrl
	 *            to access traffic tiles web service
	 * @param trafficTileUrlParams
	 *            URL parameters to access traffic tiles web service
	 */
	public static void setServerUrl (String vectorTileUrl, String vectorTileUrlParams,
            String trafficTileUrl, String trafficTileUrlParams)
	{
		// Static, so the URLs are set on GLMapSurfaceView itself and not on any one MapView
		// instance.
		GLMapSurfaceView.setServerUrl(vectorTileUrl, vectorTileUrlParams,
				trafficTileUrl, trafficTileUrlParams);
	}

	@Override
	public void activatePopup(Popup popup) {
		super.activatePopup(popup);
	}

	@Override
	public void removePopup() {
		super.removePopup();
	}
}
