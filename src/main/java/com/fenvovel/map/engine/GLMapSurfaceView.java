/*
 * Exposes the map as a GLSurfaceView that callers set up through one of the init overloads. Init
 * creates the engine delegate, picks the GL ES version, and wires the UI event delegate and the
 * renderer together. Most setters wrap their delegate call in queueEvent so it runs on the GL
 * render thread. Getters and a few setters call the delegate directly on the caller's thread.
 * Touch input goes to the UI event delegate unless touch is disabled, and lifecycle callbacks
 * stop, pause or resume the renderer. A boolean array tracks which annotation layers were enabled,
 * and an optional path prefix is added to configuration file names before loading.
 */
package com.fenvovel.map.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.mapkit.Annotation;
import com.fenvovel.mapkit.MapView;
import com.fenvovel.mapkit.MapViewEventListener;
import com.fenvovel.mapkit.Overlay;
import com.fenvovel.mapkit.OverlayId;
import com.fenvovel.mapkit.Popup;

import java.util.ArrayList;

/**
 * public methods of toplevel 3d map control
 *
 */
public class GLMapSurfaceView extends GLSurfaceView {
    /**
     * Replaced by each init overload and null until one runs, so most methods here need init to
     * have been called first.
     */
    private MapEngineDelegate mapEngineDelegate;
    private MapRenderer mapRenderer;
    /**
     * Handles touch gestures and holds the registered popup and toast that detach and visibility
     * changes act on.
     */
    private MapUiEventDelegate mapUiEventDelegate;
    /**
     * Set by init and replaceable later through setMapListener.
     */
    private MapViewEventListener mapListener;
    /**
     * When true, onTouchEvent bypasses the UI event delegate and long clicks are turned off.
     */
    private boolean touchDisabled;
    /**
     * Holds Integer.MIN_VALUE until initDelegate stores the caller's view id. Package code reads
     * it back through getBlankLayerViewId.
     */
    private int blankLayerViewId = Integer.MIN_VALUE;
    /**
     * Last segment index sent by showTurnArrow. A value of -1 lets the next showTurnArrow call
     * through whatever its index, and hideTurnArrow restores that value.
     */
    private int lastTrunArrowSegmentIndex = -1;
    /**
     * One flag per AnnotationLayer, indexed by ordinal. The enable and disable methods set and
     * clear the flags, and unusedAnnotationLayer scans them.
     */
    private boolean[] layersUsed = new boolean[Annotation.AnnotationLayer.values().length];
    /**
     * When non-null, joined with "/" in front of each configuration file name. When null, names
     * are passed as given.
     */
    private String viewConfigPrefix = null;

    /**
     * Map view styles that combine 3D or 2D with north-up or heading-up orientation. Passed to the
     * delegate by setRenderMode and setAdi.
     */
    public static enum RenderMode {
        m3dNorthUp,
        m3dHeadingUp,
        m2dNorthUp,
        m2dHeadingUp,
    }
    
    public static enum TouchEvent {
        invalid,
        begin,
        move,
        end,
    }
    
    public GLMapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLMapSurfaceView(Context context) {
        super(context);
    }

    /**
     * Initializes map surface
     * @param externalBlankLayerViewId The view to blank layer in bitmap.
     */
    public void init(int externalBlankLayerViewId) {
        // Shorthand for the three-argument form with a null location and a null listener.
        init(externalBlankLayerViewId, null, null);
    }

    public void init(int externalBlankLayerViewId, MapViewEventListener listener) {
        // Same as the three-argument form with no initial location.
        init(externalBlankLayerViewId, null, listener);
    }
    
    public void init(int externalBlankLayerViewId, Location location, MapViewEventListener listener) {
        // A fresh delegate is created on every call, so any state held by a previous delegate is
        // not carried over.
        mapEngineDelegate = new MapEngineDelegate();
        mapEngineDelegate.setLastKnownLocation(location);
        initDelegate(externalBlankLayerViewId, listener);
    }

    /*
     * Init 3D map surface view with last known location and center point
     */
    public void init(int blankLayerViewId, Location lastKnownLocation, Location centerPoint, Rect reginBound, MapViewEventListener listener) {
        // Like the three-argument form, but also gives the delegate a center point and region
        // bounds to seed the first view.
        mapEngineDelegate = new MapEngineDelegate();
        mapEngineDelegate.setLastKnownLocation(lastKnownLocation, centerPoint, reginBound);
        initDelegate(blankLayerViewId, listener);
    }

    /**
     * Shared tail of every init overload. GLSurfaceView accepts setRenderer only once per view, so
     * init can succeed only a single time for a given view.
     */
    private void initDelegate(int externalBlankLayerViewId, MapViewEventListener listener) {
        blankLayerViewId = externalBlankLayerViewId;
        mapListener = listener;

        ActivityManager activityManager =
        (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        assert null != configurationInfo;
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means ES 2.0.
        // For example, a device that reports 0x30000 passes the check and gets an ES 2 context.
        final boolean supportEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        // Must come before setRenderer, because GLSurfaceView fixes the client version when the
        // renderer is set.
        setEGLContextClientVersion(supportEs2 ? 2 : 1);
        // Asks GLSurfaceView to keep the EGL context across onPause, where the device allows it,
        // so GL resources need not be rebuilt on resume.
        setPreserveEGLContextOnPause(true);

        // Both objects below take the engine delegate created just before, and the renderer also
        // takes the UI delegate. This is why the order is fixed.
        mapUiEventDelegate = new MapUiEventDelegate(this, mapEngineDelegate);
        mapRenderer = new MapRenderer(this, mapEngineDelegate, mapUiEventDelegate, supportEs2);
        setRenderer(mapRenderer);
    }

    int getBlankLayerViewId(){
        return blankLayerViewId;
    }

    public void setMapListener(MapViewEventListener listener) {
        mapListener = listener;
    }

    public MapViewEventListener getMapListener() {
        return mapListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the renderer's frame-rate timer and the renderer itself before the superclass
        // detach stops the GL thread.
        mapRenderer.fpsStrategyTimer.cancel();
        mapRenderer.cancel();

        //dismiss popup if any, once the views detaching with this one are done with
        final Popup popup = mapUiEventDelegate.getRegisteredPopup();
        if(popup != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    popup.dismiss();
                }
            });
        }

        //cancel toast if any
        Toast toast = mapUiEventDelegate.getRegisteredToast();
        // Only a toast that the UI delegate registered is cancelled.
        if(toast != null) {
            toast.cancel();
        }
        // Called last, so the renderer is already stopped when GLSurfaceView releases its thread.
        super.onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        // GL thread is paused before the renderer. onResume does the reverse and resumes the GL
        // thread before the renderer.
        super.onPause();
        mapRenderer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapRenderer.resume();
    }
    
    public static void onDestroy() {
        
    }

    /**
     * Enables or disables touch events dispatching
     * 
     * @param disable if set to true, the map surface's control ability will be
     *            cut off, any type of gestures will be ignored by the surface
     *            otherwise, the surface works properly.
     */
    public void disableTouch(boolean disable) {
        // Also used by onTouchEvent on every event, so the change takes effect with the next
        // touch.
        touchDisabled = disable;
        setLongClickable(!disable);
    }

    public boolean isTouchDisabled() {
        return touchDisabled;
    }

    /**
     * Like most setters here, the work is queued to the GL thread, so the method returns before
     * the camera changes. The arguments are captured as final values.
     */
    public void setCameraDeclination(final int zoomLevel, final double declination, final boolean transition) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.setCameraDeclination(zoomLevel, declination, transition);
            }
        });
    }

    /**
     * Gets current tilt factor
     */
    public double getCameraDeclination() {
        // Read directly on the caller's thread, so it may not yet reflect setCameraDeclination
        // calls still waiting in the GL queue.
        return mapEngineDelegate.getCameraDeclination();
    }

    /**
     * Sets vehicle icon
     * @param annotation the vehicle annotation
     * @return the annotation descriptor
     */
    public long setVehicle2D(Annotation annotation) {
        // Synchronous: the delegate's descriptor is returned to the caller straight away.
        return mapEngineDelegate.setVehicle2D(annotation);
    }

    /**
     * Sets vehicle model
     * 
     * @param modelName
     * @return model id, '0' indicates operation failed
     */
    public long setVehicle3D(String modelName) {
        return mapEngineDelegate.setVehicle3D(modelName);
    }

    /**
     * Sets vehicle model
     * 
     * @param modelData model-binary-data
     * @return model id, '0' indicates operation failed
     */
    public long setVehicle3D(byte[] modelData) {
        return mapEngineDelegate.setVehicle3D(modelData);
    }

    /**
     * Shows turn route summary
     */
    public void showTurnRouteSummary() {
        queueEvent(new Runnable() {
            public void run() {
                // Width and height are read when the runnable runs on the GL thread, so they match
                // the view size at that moment.
                mapEngineDelegate.showTurnRouteSummary(GLMapSurfaceView.this.getWidth(), GLMapSurfaceView.this.getHeight());
            }
        });
    }

    /**
     * Shows guidance turn arrow for next or current(selectedSegmentIndex =
     * current segment) segment
     * 
     * @param selectedSegmentIndex current cruise segment
     */
    public void showTurnArrow(final int selectedSegmentIndex) {
        // Drops repeat requests. For example, calling with 4 twice queues one event. After
        // hideTurnArrow resets the index to -1, calling with 4 queues again.
        if (lastTrunArrowSegmentIndex != selectedSegmentIndex) {
            lastTrunArrowSegmentIndex = selectedSegmentIndex;
            queueEvent(new Runnable() {                
                @Override
                public void run() {                    
                    mapEngineDelegate.showTurnArrow(selectedSegmentIndex);
                }
            });
        }
    }

    /**
     * Hides turn arrow for current turning cruise segment
     */
    public void hideTurnArrow(final int selectedSegmentIndex) {
        // The reset happens at once on the caller's thread, while the hide itself waits in the GL
        // queue.
        lastTrunArrowSegmentIndex = -1;
        queueEvent(new Runnable() {                
            @Override
            public void run() {                    
                mapEngineDelegate.hideTurnArrow(selectedSegmentIndex);                   
            }
        });
    }

    /**
     * Clears current route
     */
    public void clearRoute() {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.clearRoute();                
            }
        });
    }

    public void setVehicleLocation(final Location location, final boolean isDR, final boolean transition) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.setVehicleLocation(location, isDR, transition);
            }
        });
    }
    
    public void setAdi(final Location location, final RenderMode mode, final float zoomLevel, final Rect reginBound) {
        queueEvent(new Runnable() {
            public void run() {
                // The view size is added to the caller's arguments on the GL thread when the event
                // runs.
                mapEngineDelegate.showAdi(location, mode, zoomLevel, reginBound, GLMapSurfaceView.this.getWidth(), GLMapSurfaceView.this.getHeight());
            }
        });
    }

    public void moveTo(final Location latLon) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.moveTo(latLon);
            }
        });
    }

    protected float getZoomLevel() {
        // Read synchronously, so a zoom still queued by setZoomLevel may not be reflected yet.
        return mapEngineDelegate.getZoomLevel();
    }

    public void setZoomLevel(final float zoomLevel, final boolean transition) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.setZoomLevel(zoomLevel, transition);
            }
        });
    }
    
    /**
     * Static tile server settings shared by every instance. They are package-visible, so other
     * classes in this package can read them.
     */
    static String vectorTileUrl = "";
    static String vectorTileUrlParams = "";
    static String trafficTileUrl = "";
    static String trafficTileUrlParams = "";
    static boolean isURLReset = false;
    
    /**
     * Replaces all four values together and raises isURLReset.
     */
    public static void setServerUrl(String url, String param, String trafficURL, String trafficParam){
    	vectorTileUrl = url;
    	vectorTileUrlParams = param;
    	trafficTileUrl = trafficURL;
    	trafficTileUrlParams = trafficParam;
    	isURLReset = true;
    }

    public final MapView.TouchMode getMultiTouchMode() {
        return mapEngineDelegate.getMultiTouchMode();
    }

    public void setMultiTouchMode(MapView.TouchMode multiTouchMode) {
        // Unlike most setters, this is applied directly on the caller's thread.
        mapEngineDelegate.setMultiTouchMode(multiTouchMode);
    }

    protected int getGLRenderMode() {        
        // Returns the delegate's int form of the render mode rather than the RenderMode enum.
        return mapEngineDelegate.getRenderMode();
    }

    /**
     * Overloads GLSurfaceView.setRenderMode(int) rather than overriding it. It passes the map
     * RenderMode to the delegate and leaves GLSurfaceView's own continuous or on-demand setting
     * unchanged.
     */
    protected void setRenderMode(final RenderMode mode){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mapEngineDelegate.setRenderMode(mode);                
            }
        });       
    }
    
    public void setDisplayTraffic(final boolean display){
    	queueEvent(new Runnable() {
            public void run() {
            	mapEngineDelegate.showTrafficFlow(display);                
            }
        }); 
    }
    
    public void setDisplayTrafficIncidents(final boolean display){
    	queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.showTrafficIncidents(display);
            }
        }); 
    }
    
    public void setDisplayTrafficCameras(final boolean display){
    	queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.showTrafficCameras(display);
            }
        }); 
    }
    
    public void setDisplaySpeedTraps(final boolean display){
    	queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.showTrafficSpeedTraps(display);
            }
        }); 
    }

    public void setDisplayVehicle(final boolean display) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.showVehicle(display);
            }
        });
    }
    
    public void followVehicle(final boolean follow){
    	queueEvent(new Runnable() {
            public void run() {
                // true selects the follow-vehicle interaction mode, and false selects
                // pan-and-zoom.
                mapEngineDelegate.setInteractionMode(follow ? GLEngineJNI.eInteractionMode_FollowVehicle : GLEngineJNI.eInteractionMode_PanAndZoom);
            }
        });        
    }
 
    public void setRasterMode(final int mode){
    	queueEvent(new Runnable() {
    		public void run() {
    			mapEngineDelegate.setRasterType(mode);
    		}
    	}); 
    }

    public OverlayId addOverlay(Overlay overlay) {
        // Synchronous, so the returned OverlayId is usable at once.
        return mapEngineDelegate.addOverLay(overlay);
    }

    public void removeOverlay(OverlayId overLayId) {
        mapEngineDelegate.removeOverLay(overLayId);
    }

    protected long addAnnotation(final Annotation annotation) {
        // Synchronous and never highlighted; returns the id the delegate assigns.
        return mapEngineDelegate.addAnnotation(annotation, false);
    }

    protected void addAnnotation(final Annotation annotation, final boolean highlight) {
        // Queued to the GL thread, so unlike the one-argument form no id is returned.
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.addAnnotation(annotation, highlight);
            }
        });        
    }

    protected Location getCameraLocation() {
        return mapEngineDelegate.getCameraLocation();
    }

    /*
     * Annotation operate API
     * Can also control end point annotation,vehicle icon, popup and current location annotation
     */
    public boolean hideAnnotation(Annotation annotation) {
        return mapEngineDelegate.hideAnnotation(annotation);
    }

    public boolean showAnnotation(Annotation annotation) {
        // Maps to the delegate's unHideAnnotation and returns its result.
        return mapEngineDelegate.unHideAnnotation(annotation);
    }

    public void setHighlightAnnotation(final int annotationId, final boolean move) {
        queueEvent(new Runnable() {
            public void run() {
                // move is passed through to the delegate with the annotation id.
                mapEngineDelegate.setHighlightAnnotation(annotationId, move);
            }
        });        
    }

    public long getHighlightAnnotationId() {
        // Read synchronously, so a highlight still queued by setHighlightAnnotation may not be
        // reflected yet.
        return mapEngineDelegate.getHighlightAnnotationId();
    }

    public void removeAllAnnotation() {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.removeAllAnnotation();
            }
        });        
        
    }
    
    public void removeAnnotation(final Annotation annotation) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.removeAnnotation(annotation);
            }
        });
    }

    public void removeAnnotation(final long annotationId) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.removeAnnotation(annotationId);
            }
        }); 
    }

    public ArrayList<Annotation> getAnnotations() {
        // Synchronous, returning whatever list the delegate hands back.
        return mapEngineDelegate.getAnnotations();
    }

    public long getSpriteVehicleAnnotationId() {
        return mapEngineDelegate.getSpriteVehicleAnnotationId();
    }

    public long getModelVehicleAnnotationId() {
        return mapEngineDelegate.getModelVehicleAnnotationId();
    }

    public boolean isOnRoad(Location location, int[] delta, boolean hasHeading) {
        // Forwards the location's latitude and longitude together with delta, synchronously on the
        // caller's thread.
        return mapEngineDelegate.isOnRoad(location.getLatitude(), location.getLongitude(), delta);
    }

    /**
     * Sets color of map
     * 
     * @param mapColor color day is default one
     */
    public void setMapColor(final MapColor mapColor) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.setMapColor(mapColor);
            }
        });        
    }

    /**
     * Refresh map data
     */
    public void refreshMapData() {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.refreshMapData(); 
            }
        });        
    }

    /**
     * Gets color of map
     * 
     * @return map color
     */
    public MapColor getMapColor() {
        // Read synchronously, so a color still queued by setMapColor may not be reflected yet.
        return mapEngineDelegate.getMapColor();
    }

    /**
     * If show sky for 3d
     * 
     * @param isShowSky
     */
    public void setShowSky(final boolean isShowSky) {
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.setShowSky(isShowSky);
            }
        });        
    }

    /**
     * Calculates zoom level
     * 
     * @param anots candidates
     * @return zoom level
     */
    public float calculateZoom(ArrayList<Annotation> anots, Annotation centerAnno) {
        // Single-element arrays act as out-parameters for calculateRegion. If anots is null or
        // empty, the zoom stays 1.0 and is only converted.
        float[] lowestPermittedZoomLevel = {1.0f};
        if (null != anots && anots.size() > 0) {
        ArrayList<Location> locationVector = new ArrayList<Location>();
        for (Annotation annotation : anots) {
            if (null != annotation) {
                locationVector.add(annotation.getLocation());
            }
        }
 
        // Starting values lie outside valid latitude and longitude, so the first location replaces
        // them. For example, a point at latitude 37.5 sets both top and bottom to 37.5.
        double topLatitude = -360.0;
        double bottonLatitude = 360.0;
        double leftLongitude = 360.0;
        double rightLongitude = -360.0;
        
        for (Location location : locationVector) {
            topLatitude = Math.max(topLatitude, location.getLatitude());
            bottonLatitude = Math.min(bottonLatitude, location.getLatitude());
            
            leftLongitude = Math.min(leftLongitude, location.getLongitude());
            rightLongitude = Math.max(rightLongitude, location.getLongitude());
        }
        
        Location cLocation = centerAnno.getLocation();
        
        if(null != cLocation){
            double centerLatitude = cLocation.getLatitude();
            double centerLongitude = cLocation.getLongitude();
            
            // Makes the box symmetric about the center by mirroring the larger distance. For
            // example, with center latitude 10, top 13 and bottom 9, the distances are 3 and 1, so
            // bottom becomes 7 and the box runs from 7 to 13. A tie takes the else branch, which
            // leaves the values unchanged in effect.
            double topDeltaLength = Math.abs(topLatitude - centerLatitude);
            double bottomDeltaLength = Math.abs(bottonLatitude - centerLatitude);
            
            if(topDeltaLength < bottomDeltaLength){
                topLatitude = centerLatitude + bottomDeltaLength;
            }else{
                bottonLatitude = centerLatitude - topDeltaLength;
            }
            
            // The same mirroring is applied to longitude, so the center annotation ends up in the
            // middle of the region.
            double rightDeltaLength = Math.abs(rightLongitude - centerLongitude);
            double leftDeltaLength = Math.abs(leftLongitude - centerLongitude);
            
            if(rightDeltaLength < leftDeltaLength){
                rightLongitude = centerLongitude + leftDeltaLength;
            }else{
                leftLongitude = centerLongitude - rightDeltaLength;
            }
        }

        double[] lookAtLatitude = {0.0};
        double[] lookAtLongitude = {0.0};
        calculateRegion(topLatitude, leftLongitude, bottonLatitude, rightLongitude, lowestPermittedZoomLevel, lookAtLatitude, lookAtLongitude);
        }
        // calculateRegion fills all three out-arrays, but only the zoom is returned, after
        // conversion by toNormalZoomLevel.
        return MapEngineUtil.toNormalZoomLevel(lowestPermittedZoomLevel[0]);
    }

    /*
     * Calculates point with zoom level and look at details
     * @param topLatitude top latitude
     * @param leftLongitude left longitude
     * @param bottomLatitude bottom latitude
     * @param rightLongitude right longitude
     * @return look at latitude, longitude and zoom level
     */
    public void calculateRegion(double topLatitude, double leftLongitude, double bottomLatitude, double rightLongitude, float[] lowestPermittedZoomLevel, double[] lookAtLatitude, double[] lookAtLongitude) {
        // Runs synchronously and adds the current view width and height. Results come back through
        // the single-element arrays.
        mapEngineDelegate.calculateRegion(topLatitude, leftLongitude, bottomLatitude, rightLongitude, getWidth(), getHeight(), lowestPermittedZoomLevel, lookAtLatitude, lookAtLongitude);
    }

    /**
     * Gets location latitude and longitude
     * 
     * @param x
     * @param y
     * @return location(latitude, longitude)
     */
    protected Location getLatLon(int x, int y) {
        // The delegate fills latitude, longitude and altitude in that order. Those values are
        // copied into a new Location whose provider is "MapEngine".
        final double[] result = new double[3];
        mapEngineDelegate.getLatLon(x, y, result);
        Location location = new Location("MapEngine");
        location.setLatitude(result[0]);
        location.setLongitude(result[1]);
        location.setAltitude(result[2]);
        return location;
    }

    /**
     * Get bitmap snapshot from GL surface
     * 
     * @param x left of the snapshot area
     * @param y top of the snapshot area
     * @param width width of the snapshot area
     * @param height height of the snapshot area
     * @return bitmap data
     */
    public byte[] getBitmapSnapshot(int x, int y, int width, int height) {
        // Synchronous on the caller's thread; the byte layout is whatever the delegate returns.
        return mapEngineDelegate.getBitmapSnapshot(x, y, width, height);
    }

    public void showRegion(final double topLatitude, final double leftLongitude, final double bottomLatitude, final double rightLongitude) {
        queueEvent(new Runnable() {
            public void run() {
                // Fits the region into the whole view, with the size read on the GL thread.
                mapEngineDelegate.showRegion(topLatitude, leftLongitude, bottomLatitude, rightLongitude, 0, 0, GLMapSurfaceView.this.getWidth(), GLMapSurfaceView.this.getHeight());
            }
        });        
    }

    public void showRegion(final double topLatitude, final double leftLongitude, final double bottomLatitude, final double rightLongitude, final Rect drivingSafeBox) {
        queueEvent(new Runnable() {
            public void run() {
                // Fits the region into drivingSafeBox only, passing its left, top, width and
                // height.
                mapEngineDelegate.showRegion(topLatitude, leftLongitude, bottomLatitude, rightLongitude, drivingSafeBox.left, drivingSafeBox.top, drivingSafeBox.width(), drivingSafeBox.height());
            }
        });        
    }

    /**
     * Get boolean param with key from engine
     * 
     * @param key the engine flag id
     * @return boolean value
     */
    public boolean getEngineBooleanFlag(int key) {
        // Flags are read and written synchronously, not through the GL queue.
        return mapEngineDelegate.getEngineBoolValue(key);
    }

    /**
     * Set boolean param with key to engine
     * 
     * @param key the engine flag id
     * @param value boolean value
     */
    public void setEngineBooleanFlag(int key, boolean value) {
        mapEngineDelegate.setEngineBoolValue(key, value);
    }

    public static enum MapColor { day, night, }

    public static enum RouteRenderStyle {
        routePlanning, routeSummary, routeAlternate
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // With touch disabled, the event still goes to View's default handling but no map gesture
        // runs.
        if (touchDisabled) {
            return super.onTouchEvent(event);
        }

        // render at full frame rate while touched
        if (mapRenderer != null) {
            mapRenderer.setFrameRate(30L);
        }

        // Returns true when the UI delegate consumes the event. Otherwise View's default click and
        // long-click handling gets it.
        if (mapUiEventDelegate.onTouchEvent(event)) {
            return true;
        }else{
            return super.onTouchEvent(event);
        }
    }

    public void setTurnRouteZoomLevel(final int width, final int height){
        queueEvent(new Runnable() {
            public void run() {
                mapEngineDelegate.setTurnRouteZoomLevel(width, height);
            }
        });
    }

    public boolean isTurnRouteBoundValid(){
        return mapEngineDelegate.isTurnRouteBoundValid();
    }

    public void setLocation(Location location) {
        // Applied directly on the caller's thread.
        mapEngineDelegate.setInitLocation(location);
    }
    
    /**
     * Set copy right position
     * @param x
     * @param y
     * @param pixelWidth
     * @param pixelHeight
     */
    public void showCopyRight(final int x, final int y, final int pixelWidth, final int pixelHeight){
        queueEvent(new Runnable() {
            public void run() {
                // Queued to the GL thread; the pixel position and size are passed to
                // reposition2DAnnotation.
                mapEngineDelegate.reposition2DAnnotation(x, y, pixelWidth, pixelHeight);
            }
        }); 
    }

    /**
     * Returns a free annotation layer
     * @return a free AnnotationLayer or null if all layers are used
     */
    public Annotation.AnnotationLayer unusedAnnotationLayer() {
        // Returns the first layer, in enum declaration order, whose flag is false. Only layers
        // toggled through this view count as used.
        for (Annotation.AnnotationLayer layer : Annotation.AnnotationLayer.values()) {
            if (layersUsed[layer.ordinal()] == false) {
                //layer is free, return layer
                return layer;
            }
        }
        //no free layer
        return null;
    }

    /**
     * enable an annotationlayer to render
     * @param layer
     */
    public void enableAnnotationLayer(Annotation.AnnotationLayer layer) {
        // The flag is set only when a delegate exists, so calls made before init neither reach the
        // engine nor mark the layer used.
        if (mapEngineDelegate != null) {
            mapEngineDelegate.enableTnMapLayer(layer);
            layersUsed[layer.ordinal()] = true;
        }
    }

    public void enableAnnotationLayers(ArrayList<Annotation.AnnotationLayer> layers) {
        for (Annotation.AnnotationLayer layer : layers) {
            enableAnnotationLayer(layer);
        }
    }

    /**
     * disable an annotationlayer
     * @param layer
     */
    public void disableAnnotationLayer(Annotation.AnnotationLayer layer) {
        // As with enabling, the flag is cleared only when a delegate exists.
        if (mapEngineDelegate != null) {
            mapEngineDelegate.disableTnMapLayer(layer);
            layersUsed[layer.ordinal()] = false;
        }
    }

    public void disableAnnotationLayers(ArrayList<Annotation.AnnotationLayer> layers) {
        for (Annotation.AnnotationLayer layer : layers) {
            disableAnnotationLayer(layer);
        }
    }

    public void disableAllAnnotationLayers() {
        // Disables every layer, including ones never enabled, so all flags are false afterwards
        // once init has run.
        for (Annotation.AnnotationLayer layer : Annotation.AnnotationLayer.values()) {
            disableAnnotationLayer(layer);
        }
    }
    /**
     * load a configuration file to reset layer definition and their config
     * @param viewConfigFile
     */
    public void loadConfiguration(String viewConfigFile) {
        if (mapEngineDelegate != null) {
            // For example, prefix "cfg" and file "map.json" give "cfg/map.json".
            String fileName = (viewConfigPrefix == null ) ? viewConfigFile : viewConfigPrefix + "/" + viewConfigFile;
            mapEngineDelegate.loadConfigurationAndNotify(fileName);
        }
    }

    public void loadConfigurations(ArrayList<String> viewConfigFiles) {
        if (mapEngineDelegate != null) {
            if(viewConfigPrefix == null) {
                mapEngineDelegate.loadConfigurationsAndNotify(viewConfigFiles);
            } else {
                // Builds a new prefixed list so the caller's list is left unchanged.
                ArrayList<String> fullFileNames = new ArrayList<String>();
                for(String viewConfigFile : viewConfigFiles) {
                    fullFileNames.add(viewConfigPrefix + "/" + viewConfigFile);
                }
                mapEngineDelegate.loadConfigurationsAndNotify(fullFileNames);
            }
        }
    }

    /**
     * load a TVOut configuration file to reset layer definition and their config
     * @param viewConfigFile
     */
    public void loadConfigurationForTvOut(String viewConfigFile) {
        // Replaces every ".json" in the name, so "day.json" becomes "day_auto.json". It then goes
        // through loadConfiguration, so the prefix still applies.
        String fileNameForTvOut = viewConfigFile.replace(".json","_auto.json");
        if(null != fileNameForTvOut){
            loadConfiguration(fileNameForTvOut);
        }
    }

    /**
     * sets the path to find configuration files
     * @param viewConfigPrefix
     */
    public void setViewConfigPrefix(String viewConfigPrefix) {
        this.viewConfigPrefix = viewConfigPrefix;
    }

    @Override
    public void setVisibility(int visibility) {
        // The registered popup's visibility follows the view's, so a popup is not left showing
        // over a hidden map.
        if(mapUiEventDelegate != null) {
            Popup popup = mapUiEventDelegate.getRegisteredPopup();
            if(popup != null) {
                popup.setVisibility(visibility);
            }
        }
        super.setVisibility(visibility);
    }

    public void activatePopup(final Popup popup) {
        if (mapUiEventDelegate != null && mapEngineDelegate != null) {
            // Posted to the UI thread, where the popup is registered.
            post(new Runnable() {
                @Override
                public void run() {
                    Location loc = popup.annotation.getLocation();
                    int[] viewPortLocation = new int[2];
                    // Projects the annotation's location into view coordinates and reports whether
                    // it falls on screen.
                    boolean isVisibleOnScreen = mapEngineDelegate.worldToViewPort(loc, viewPortLocation);
                    // Flips y about the view height. For example, a height of 800 and a reported y
                    // of 200 give 600.
                    viewPortLocation[1] = getHeight() - viewPortLocation[1];
                    // A popup whose annotation is off screen is not registered.
                    if (isVisibleOnScreen) {
                        mapUiEventDelegate.registerPopup(popup, viewPortLocation);
                    }
                }
            });
        }
    }
    
    public void removePopup() {
        if (mapUiEventDelegate != null && mapEngineDelegate != null) {
            // Posted like activatePopup, so a remove queued after an activate runs after it on the
            // UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    mapUiEventDelegate.removePopup();
                    
                }
            });
        }
    }
    
}
