package com.fenvovel.map.engine;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.app.android.jni.TnMapClientSupportJNI;
import com.fenvovel.mapkit.Annotation;
import com.fenvovel.mapkit.AuthenticationTask;
import com.fenvovel.mapkit.MapView;
import com.fenvovel.mapkit.MapViewEventListener;
import com.fenvovel.mapkit.Overlay;
import com.fenvovel.mapkit.OverlayId;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class MapEngineDelegate {
    /**
     * Null until createEngine and again after destroyEngine; most methods check it and do nothing,
     * or return a default, while it is null.
     */
    private GLEngineJNI engine;
    /**
     * Handle of the engine view; 0 means no view exists, and createView uses that to choose
     * between creating the view and resizing it.
     */
    private long viewId;
    /**
     * Config handle taken once from GetDefaultConfig; every AddConfig call adds a file to this
     * same handle, and the handle is passed to CreateView.
     */
    private long viewConfig;

    private long spriteVehicleAnnotationId = -1;
    private long modelVehicleAnnotationId = -1;
    private long copyrightAnnotationId = -1;
    private long fenvovel_copyrightAnnotationId = -1;
    private int copyrightNoticeWidth;
    private int copyrightNoticeHeight;

    /**
     * Engine model handle from AddModel, or -1; setVehicle3D removes the previous model before
     * loading a new one, so only one is held at a time.
     */
    private long modelId = -1;

    /**
     * Client annotations in insertion order. Hit testing, highlighting and removal search this
     * list by engine annotation id, and getAnnotations returns the list itself rather than a copy.
     */
    private ArrayList<Annotation> annotations = new ArrayList<Annotation>();
    /**
     * Last colour asked for through setMapColor; leaving satellite mode in showMapLayer, and
     * setAllMapConfigs, apply it again.
     */
    private GLMapSurfaceView.MapColor mapColor = GLMapSurfaceView.MapColor.day;

    /**
     * Bounds for the turn route. Double.MIN_VALUE is the smallest positive double and marks a
     * bound that was never filled, so a real coordinate of exactly that value could not be told
     * apart.
     */
    private double turnRouteNorthLat = Double.MIN_VALUE;
    private double turnRouteSouthLat = Double.MIN_VALUE;
    private double turnRouteEastLon = Double.MIN_VALUE;
    private double turnRouteWestLon = Double.MIN_VALUE;
    /**
     * Touch mode that enableMultiTouchMode applies; setting it alone does not change the engine.
     */
    MapView.TouchMode multiTouchMode = MapView.TouchMode.PAN_AND_ZOOM;

    private boolean copyrightNoticeReady = false ;

    public long getSpriteVehicleAnnotationId() {
        return spriteVehicleAnnotationId;
    }

    public long getModelVehicleAnnotationId() {
        return modelVehicleAnnotationId;
    }

    public GLEngineJNI getEngine() {
        return engine;
    }

    public void initEngine() {
        engine.GetClientSupport();
    }

    /**
     * Starting camera used only by createView: two locations and a rect fit a region, and one
     * location gives a simple look-at.
     */
    private Location lastKnownLocation ;
    private Location secondLocation ;
    private Rect  rect ;

    public void setLastKnownLocation (Location location){
        this.lastKnownLocation = location;
    }
    /**
     * Stores the caller's Rect itself, and createView may overwrite its right and bottom values.
     */
    public void setLastKnownLocation (Location firstLocation,Location secondLocation,Rect rect){
        this.lastKnownLocation = firstLocation;
        this.secondLocation = secondLocation;
        this.rect = rect;
    }
    /**
     * Centre passed to CreateView; a null value starts the view at latitude 0, longitude 0.
     */
    private Location initLocation;
    private String initCarModel;
    private int initZoomLevel;
    private double initDeclination;

    public Location getInitLocation() {
        return initLocation;
    }

    public void setInitLocation(Location initLocation) {
        this.initLocation = initLocation;
    }
    public void disableAnnotation(long annotationId) {
        engine.DisableAnnotation(annotationId);
    }
    public void enableAnnotation(long annotationId) {
        engine.EnableAnnotation(annotationId);
    }



    /**
     * Creates the engine only once; repeated calls keep the existing engine and viewConfig, so
     * config files added earlier stay on the config handle.
     */
    public void createEngine(Context context, boolean isGLE2) {
        if (engine == null) {
            engine = MapEngineManager.getInstance().createEngine(context, isGLE2);

            //To get default config
            viewConfig = engine.GetDefaultConfig();
        }
    }

    /**
     * Destroy map engine
     */
    public void destroyEngine() {
        // The view is deleted before the engine is destroyed because DeleteView needs a live
        // engine. Setting viewId and engine back afterwards lets createEngine and createView start
        // again from scratch.
        if (engine != null) {
            //Destroy render object
            engine.DeleteView(viewId);
            viewId = 0;

            //Destroy map engine
            GLEngineJNI.DestroyMapEngine(engine);
            engine = null;
        }
    }


    private String lastColorConfigFile;
    private int copyrightLogoX;
    private int copyrightLogoY;

    public void createView(final int width, final int height, int screenWidth, int screenHeight, float density) {

        if (viewId != 0) {
            engine.ResizeView(viewId, 0, 0, width, height);

            // reposition copyright notice and logo
            if( copyrightAnnotationId != -1)
                engine.Reposition2DAnnotation(copyrightAnnotationId, copyrightNoticeWidth, copyrightNoticeHeight, 0, 0);
            if( fenvovel_copyrightAnnotationId != -1) {
                // Logo pivot: with height 1920 and an icon 40 pixels high, y = 1920 - 24 - 40 =
                // 1856, which keeps a 24 pixel margin at the left and at the bottom.
                GLEngineJNI.TnMapAnnotationParams fenvovel_copyright_param = engine.GetDefaultAnnotationParams(viewId, "2d_annotations.fenvovel_copyright");
                copyrightLogoX = 24;
                copyrightLogoY = height - copyrightLogoX - fenvovel_copyright_param.GetIconHeight();
                engine.Reposition2DAnnotation(fenvovel_copyrightAnnotationId, copyrightLogoX, copyrightLogoY, 0, 0);
                Log.i("MapEngineDelegate", "CreateView:[0,0," + width + "," + height +
                        "], copyrightNoticeRect:[" + copyrightNoticeWidth + "," + copyrightNoticeHeight + ",0,0], copyrightLogoRect[" + copyrightLogoX + "," + copyrightLogoY + ",0,0]");
            }
            return;
        }

        // Turns Android density into dpi; density 2.0 gives 320, and a zero or negative density
        // falls back to 160.
        float dpi = density * 160;
        if (dpi <= 0)
            dpi = 160;

        // Adds the default, size and colour configs to viewConfig; setMapColor has a view to
        // notify only on later calls.
        setAllMapConfigs(screenWidth, screenHeight);


        double lat = 0, lon = 0;
        if (initLocation != null) {
            lat = initLocation.getLatitude();
            lon = initLocation.getLongitude();
        }
        viewId = engine.CreateView(viewConfig, 0, 0, width, height, dpi, 1, lat, lon);

        engine.SetBool(viewId, 2, true); // true for egNamePriorities
        engine.SetBool(viewId, 1, false); // false for egLabelRouteNames & egLabelHouseNumbers
        engine.SetBool(viewId, 3, false); // false for egLockGPS -- disable
        engine.SetBool(viewId, GLEngineJNI.eParameterBool_ShowSky, false);

        engine.SetBool(viewId, 12, true); // true for egLoadTraffic: ENABLE TRAFFIC by default
        engine.SetBool(viewId, 13, true); // true for egShowTraffic

        // Incident, camera and speed trap layers start enabled, together with traffic loading and
        // showing above; showMapLayer and the showTraffic methods can change them later.
        engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficIncident);
        engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficCamera);
        engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficSpeedTrap);


        if( "".equals(AuthenticationTask.copyrightNotice) )
            copyrightNoticeReady = false;
        else {
            String style = "2d_annotations.copyright";
            GLEngineJNI.TnMapAnnotationParams param = engine.GetDefaultAnnotationParams(viewId, style);
            param.SetAnnotationType(GLEngineJNI.ANNOTATION_2D);
            param.SetText( AuthenticationTask.copyrightNotice );
            param.SetRenderSize(16.0);
            copyrightAnnotationId = engine.CreateAnnotation(viewId, param, 0, 0);
            engine.EnableAnnotation(copyrightAnnotationId);

            // The notice sits 160 pixels from the right edge and 20 from the bottom; a 1080 by
            // 1920 view puts it at 920,1900.
            copyrightNoticeWidth = width - 160;
            copyrightNoticeHeight = height - 20;
            engine.Reposition2DAnnotation(copyrightAnnotationId, copyrightNoticeWidth, copyrightNoticeHeight, 0, 0);

            copyrightNoticeReady = true;
        }

        GLEngineJNI.TnMapAnnotationParams fenvovel_copyright_param = engine.GetDefaultAnnotationParams(viewId, "2d_annotations.fenvovel_copyright");
        fenvovel_copyright_param.SetAnnotationType(GLEngineJNI.ANNOTATION_2D);
        fenvovel_copyright_param.SetAlwaysVisible(true);
        fenvovel_copyrightAnnotationId = engine.CreateAnnotation(viewId, fenvovel_copyright_param, 0, 0);
        engine.EnableAnnotation(fenvovel_copyrightAnnotationId);
        copyrightLogoX = 24;
        copyrightLogoY = height - copyrightLogoX - fenvovel_copyright_param.GetIconHeight();
        engine.Reposition2DAnnotation(fenvovel_copyrightAnnotationId, copyrightLogoX, copyrightLogoY, 0, 0);
        Log.i("MapEngineDelegate", "CreateView:[0,0," + width + "," + height + "], copyrightNoticeRect:[" + copyrightNoticeWidth + "," + copyrightNoticeHeight + ",0,0], copyrightLogoRect[" + copyrightLogoX + "," + copyrightLogoY + ",0,0]");

        // Resets transition time, rendering mode, stored touch mode and route after the
        // annotations exist and before the first camera move, so that move is not animated.
        reset();

        // Two locations and a rect fit both points into the rect. North is the larger latitude and
        // west the smaller longitude, and a rect right or bottom of zero or less is replaced by
        // the view width or height.
        if (lastKnownLocation != null && secondLocation!= null && rect != null) {
            if( rect.right <=0 )
                rect.right = width;
            if( rect.bottom <=0)
                rect.bottom = height;

            // For locations 37.8,-122.5 and 37.7,-122.4 the region is north 37.8, west -122.5,
            // south 37.7, east -122.4, drawn inside rect.left, rect.top, rect.width(),
            // rect.height().
            engine.ShowRegion(viewId,
                    (Math.max(lastKnownLocation.getLatitude(),secondLocation.getLatitude())),
                    (Math.min(lastKnownLocation.getLongitude(), secondLocation.getLongitude())),
                    (Math.min(lastKnownLocation.getLatitude(),secondLocation.getLatitude())),
                    (Math.max(lastKnownLocation.getLongitude(), secondLocation.getLongitude())),rect.left,rect.top,rect.width(),rect.height());
        } else if (lastKnownLocation != null) {

            // With one location, LookAt centres it with heading 0; with none, the view stays at
            // initLocation or 0,0.
            double lat2 = lastKnownLocation.getLatitude(), lon2 = lastKnownLocation.getLongitude();
            engine.LookAt(viewId, lat2, lon2, 0);

        }


    }

    public void reposition2DAnnotation(int x, int y, int pixelWidth, int pixelHeight){
        if(copyrightAnnotationId != -1)
            engine.Reposition2DAnnotation(copyrightAnnotationId, x, y, pixelWidth, pixelHeight);
    }

    /**
     * Reads a view flag through a one-element output array; without an engine it returns false
     * rather than null.
     */
    public Boolean getEngineBoolValue(int value) {
        if (engine == null)
            return false;

        boolean[] boolValue = new boolean[1];
        engine.GetBool(viewId, value, boolValue);

        return boolValue[0];
    }

    public void setEngineBoolValue(int type, boolean value) {
        if (engine == null)
            return;

        engine.SetBool(viewId, type, value);
    }

    /**
     * Unlike destroyEngine, this keeps the engine and its configs, so a later createView builds a
     * fresh view on the same engine.
     */
    public void deleteCurrentView() {
        if (viewId != 0 ) {
            if (engine != null) {
                engine.DeleteView(viewId);
            }
            viewId = 0 ;
        }
    }

    /**
     * The time is stored in the engine and applies to later camera changes; several methods here
     * set 0 or 0.5 before their own moves and so overwrite it.
     */
    public void setTransitionTime(float time) {
        if (engine == null)
            return;
        engine.SetTransitionTime(viewId, time);
    }

    public void update(float deltaSecond) {
        if (engine != null) {
            // Any earlier text annotation is removed before a new one is created, so the engine
            // never holds two notices. The new one uses the position stored by createView, or 0,0
            // if createView never reached that branch.
            if( !copyrightNoticeReady  &&  AuthenticationTask.connStatus == MapViewEventListener.ConnectivityStatus.Authenticated ) {
                if( !"".equals(AuthenticationTask.copyrightNotice) ) {
                    if( copyrightAnnotationId != -1) {
                        engine.RemoveAnnotation(viewId, copyrightAnnotationId);
                        copyrightAnnotationId = -1;
                    }
                    String style = "2d_annotations.copyright";
                    GLEngineJNI.TnMapAnnotationParams param = engine.GetDefaultAnnotationParams(viewId, style);
                    param.SetAnnotationType(GLEngineJNI.ANNOTATION_2D);
                    param.SetText( AuthenticationTask.copyrightNotice );
                    param.SetRenderSize(16.0);
                    copyrightAnnotationId = engine.CreateAnnotation(viewId, param, 0, 0);
                    engine.EnableAnnotation(copyrightAnnotationId);
                    engine.Reposition2DAnnotation(copyrightAnnotationId, copyrightNoticeWidth, copyrightNoticeHeight, 0, 0);
                }
                // Set even when the notice is still empty, so after authentication the check runs
                // only once and an empty notice is never built.
                copyrightNoticeReady = true;
            }

            engine.UpdateAndRender(deltaSecond);
        }
    }

    public void build() {
        if (engine != null) {
            engine.Build();
        }
    }

    /**
     * The transition time of 0 makes the rendering mode switch immediate. The touch mode is only
     * stored here; it reaches the engine on the next enableMultiTouchMode call.
     */
    public void reset() {
        if (engine != null) {
            engine.SetTransitionTime(viewId, 0.0f);
            engine.SetRenderingMode(viewId, GLEngineJNI.eRenderingMode_2DNorthUp);
            setMultiTouchMode(MapView.TouchMode.PAN_AND_ZOOM);
            clearRoute();
        }
    }


    public boolean isOnRoad(double lat, double lon, int[] args) {
        if (engine == null)
            return true;
        return false;

    }

    /**
     * Set server url
     *
     * @param tileServerUrl   server url of the tile
     * @param tileServerParams server parameters of the tile
     * @param trafficIconUrl  server url of the traffic
     * @param trafficParams   server parameters of the traffic
     */
    public void setServerUrl(String tileServerUrl, String tileServerParams,
                             String trafficIconUrl, String trafficParams) {
        // Both URL pairs go to the engine's client support object; without an engine they are
        // dropped and not kept for later.
        if (engine != null) {
            engine.GetClientSupport().SetVectorURLProperties(tileServerUrl, tileServerParams);
            engine.GetClientSupport().SetTrafficURLProperties(trafficIconUrl, trafficParams);
        }
    }

    /**
     * Pans to the location over 0.5 seconds with heading 0; the zoom is not changed.
     */
    public void moveTo(Location latLon) {
        if (engine != null) {
            engine.SetTransitionTime(viewId, 0.5f);
            engine.LookAt(viewId, latLon.getLatitude(), latLon.getLongitude(), 0);
        }
    }

    /**
     * Converts the public layer enum to the engine's integer layer through MapEngineUtil and then
     * enables it on the current view.
     */
    public void enableTnMapLayer(Annotation.AnnotationLayer annotationLayer) {
        int layer = MapEngineUtil.convertToAnnotationLayer(annotationLayer);
        engine.EnableAnnotationLayer(viewId, layer);
    }

    public void disableTnMapLayer(Annotation.AnnotationLayer annotationLayer) {
        int layer = MapEngineUtil.convertToAnnotationLayer(annotationLayer);
        engine.DisableAnnotationLayer(viewId, layer);
    }

    public void showMapLayer(boolean showTrafficFlowOverlay,
                             boolean showTrafficIncidentOverlay, boolean showTrafficCameraOverlay,
                             boolean showTrafficSpeedTrapOverlay, boolean isShowSatelliteOverlay) {
        if (engine == null)
            return;
        // Flow follows its own flag, while egShowTraffic follows the incident flag unless cameras
        // or speed traps are requested, which force it on. The aerial raster is used with satellite,
        // none otherwise.
        engine.SetBool(viewId, 12, showTrafficFlowOverlay); // egLoadTraffic
        engine.SetBool(viewId, 13, showTrafficIncidentOverlay); // egShowTraffic
        if (showTrafficIncidentOverlay) {

            engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficIncident);
        } else {
            engine.DisableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficIncident);
        }
        if (showTrafficCameraOverlay || showTrafficSpeedTrapOverlay) {
            engine.SetBool(viewId, 13, true); // egShowTraffic
            if (showTrafficCameraOverlay) {
                engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficCamera);
            } else {
                engine.DisableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficCamera);
            }
            if (showTrafficSpeedTrapOverlay) {
                engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficSpeedTrap);
            } else {
                engine.DisableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficSpeedTrap);
            }
        } else {
            engine.DisableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficCamera);
            engine.DisableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficSpeedTrap);
        }
        // Satellite mode loads config_SAT.json with no transition and always notifies. Because
        // lastColorConfigFile then names the satellite file, a later non-satellite call makes
        // setMapColor reload the day or night file.
        if (isShowSatelliteOverlay) {
            engine.SetTransitionTime(viewId, 0.0f);
            lastColorConfigFile = "config_SAT.json";
            engine.AddConfig(viewConfig, lastColorConfigFile);
            engine.Notify(viewId, GLEngineJNI.eEvent_NewConfig);
        } else {
            setMapColor(mapColor);
        }
        // The raster type is set after the config change on both paths: aerial for satellite and
        // none otherwise.
        engine.EnableRasterType(viewId, isShowSatelliteOverlay ? GLEngineJNI.eRasterEnable_Aerial : GLEngineJNI.eRasterEnable_NONE);
    }

    /**
     * Sends the new-traffic event to the view without changing any traffic flag or layer.
     */
    public void updateTraffic() {
        if (engine != null) {
            engine.Notify(viewId, GLEngineJNI.eEvent_NewTraffic);
        }
    }

    /**
     * Changes only flag 12, as showMapLayer does for the flow overlay; annotation layers stay as
     * they were.
     */
    public void showTrafficFlow(boolean show) {
        if (engine != null) {
            engine.SetBool(viewId, 12, show);// egLoadTraffic
        }
    }

    /**
     * All three traffic annotation methods turn flag 13 on whatever show is, so hiding one kind of
     * item toggles only its layer and leaves flag 13 on.
     */
    public void showTrafficIncidents(boolean show) {
        if (engine != null) {
            engine.SetBool(viewId, 13, true);// egShowTraffic
            if (show) {

                engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficIncident);
            } else {
                engine.DisableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficIncident);
            }
        }
    }

    public void showTrafficCameras(boolean show) {
        if (engine != null) {
            engine.SetBool(viewId, 13, true);// egShowTraffic
            if (show) {
                engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficCamera);
            } else {
                engine.DisableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficCamera);
            }
        }
    }

    public void showTrafficSpeedTraps(boolean show) {
        if (engine != null) {
            engine.SetBool(viewId, 13, true);// egShowTraffic
            if (show) {
                engine.EnableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficSpeedTrap);
            } else {
                engine.DisableAnnotationLayer(viewId, GLEngineJNI.eTnMapLayer_TrafficSpeedTrap);
            }
        }
    }

    /**
     * Toggles the engine's car flag; vehicle annotations stay in the engine either way.
     */
    public void showVehicle(boolean show) {
        if (engine != null) {
            engine.SetBool(viewId, GLEngineJNI.eParameterBool_ShowCar, show);
        }
    }

    /**
     * Unlike most methods here, this one has no engine check.
     */
    public void setRasterType(int type) {
        engine.EnableRasterType(viewId, type);
    }

    /**
     * Replaces the 3D vehicle: removes the previous model annotation and model, loads the model
     * named by the string, and anchors a model annotation at 0,0,0 on the vehicle layer. Without
     * an engine it returns -1 and keeps the old ids.
     */
    public long setVehicle3D(String model) {
        long annotationId = -1;
        if (engine != null) {
            if (modelVehicleAnnotationId != -1) {
                engine.RemoveAnnotation(viewId, modelVehicleAnnotationId);
            }
            if (modelId != -1) {
                engine.RemoveModel(modelId);
            }
            modelId = engine.AddModel(model);
            modelVehicleAnnotationId = engine.AddModelAnnotation(viewId, GLEngineJNI.eTnMapLayer_Vehicle, modelId, 0.0, 0.0, 0.0);
            annotationId = modelVehicleAnnotationId;
        }
        return annotationId;
    }

    /**
     * Same as the string version, loading the model from bytes; a null or empty array returns -1
     * and leaves the current model in place.
     */
    public long setVehicle3D(byte[] model) {
        long annotationId = -1;
        if (engine != null && model != null && model.length != 0) {
            if (modelVehicleAnnotationId != -1) {
                engine.RemoveAnnotation(viewId, modelVehicleAnnotationId);
            }
            if (modelId != -1) {
                engine.RemoveModel(modelId);
            }
            modelId = engine.AddModel(model, model.length);
            modelVehicleAnnotationId = engine.AddModelAnnotation(viewId, GLEngineJNI.eTnMapLayer_Vehicle, modelId, 0.0, 0.0, 0.0);
            annotationId = modelVehicleAnnotationId;
        }
        return annotationId;
    }

    /**
     * Sets the ADI point and render mode, then either sets the zoom or, when zoomLevel is -1 or
     * less, fits boundingRect into width by height. For example a top of 3774900 becomes latitude
     * 37.749. With neither a zoom nor a rect, the camera is left where it is.
     */
    public void showAdi(Location location, GLMapSurfaceView.RenderMode renderMode, float zoomLevel, Rect boundingRect, int width, int height) {
        if (engine != null) {
            engine.SetDouble(viewId, GLEngineJNI.eParameterDouble_ADILatitude, location.getLatitude());
            engine.SetDouble(viewId, GLEngineJNI.eParameterDouble_ADILongitude, location.getLongitude());

            setRenderMode(renderMode);

            if (zoomLevel > -1) {
                // This value goes to the engine unconverted, unlike setZoomLevel, which converts
                // through toFenvovelZoomLevel.
                engine.SetZoomLevel(viewId, zoomLevel);
            } else if (boundingRect != null) {
                // bounding rect is in 1e-5 degrees
                engine.ShowRegion(viewId, boundingRect.top / 100000.0, boundingRect.left / 100000.0,
                        boundingRect.bottom / 100000.0, boundingRect.right / 100000.0, 0, 0, width,
                        height);
            }
        }
    }

    /**
     * Gives the engine a 0.5 second transition before changing the interaction mode, so any camera
     * change the mode causes is animated.
     */
    public void setInteractionMode(int mode) {
        if (engine != null) {
            engine.SetTransitionTime(viewId, 0.5f);
            engine.SetInteractionMode(viewId, mode);
        }
    }

    /**
     * Reads the mode from the view state; with no engine or no state it returns -1.
     */
    public int getInteractionMode() {
        if (engine != null) {
            GLEngineJNI.EngineState[] nativeEngineStateArray = new GLEngineJNI.EngineState[1];
            engine.GetViewState(viewId, nativeEngineStateArray);
            if (nativeEngineStateArray != null && nativeEngineStateArray.length > 0
                    && nativeEngineStateArray[0] != null)
                return nativeEngineStateArray[0].interactionMode;
        }
        return -1;
    }

    /**
     * Returns the engine's rendering mode constant, not the GLMapSurfaceView enum that
     * setRenderMode takes.
     */
    public int getRenderMode() {
        if (engine != null) {
            GLEngineJNI.EngineState[] nativeEngineStateArray = new GLEngineJNI.EngineState[1];
            engine.GetViewState(viewId, nativeEngineStateArray);
            // Without view state, north-up 2D is returned.
            if (nativeEngineStateArray != null && nativeEngineStateArray[0] != null)
                return nativeEngineStateArray[0].renderMode;
        }
        return GLEngineJNI.eRenderingMode_2DNorthUp;
    }

    /**
     * Double parameter 3 is first reset to 0.0 so that only 3D heading-up keeps the -0.6 value;
     * switching away from that mode clears it. A mode outside the four cases changes only that
     * parameter.
     */
    public void setRenderMode(GLMapSurfaceView.RenderMode renderMode) {
        if (engine != null) {
            engine.SetDouble(viewId, 3, 0.0);
            switch (renderMode) {
                case m2dNorthUp:
                    engine.SetRenderingMode(viewId, GLEngineJNI.eRenderingMode_2DNorthUp);
                    break;
                case m2dHeadingUp:
                    engine.SetRenderingMode(viewId, GLEngineJNI.eRenderingMode_2DHeadingUp);
                    break;
                case m3dNorthUp:
                    engine.SetRenderingMode(viewId, GLEngineJNI.eRenderingMode_3DNorthUp);
                    break;
                case m3dHeadingUp:
                    engine.SetDouble(viewId, 3, -0.6); //egDoubleFlatDegrees
                    engine.SetRenderingMode(viewId, GLEngineJNI.eRenderingMode_3DHeadingUp);
                    break;
            }
        }
    }

    /**
     * Updates the vehicle position, bearing and accuracy in whole metres, then the accuracy
     * circle. With needAnimation it also centres the camera on the vehicle over 0.5 seconds, using
     * its bearing as heading.
     */
    public void setVehicleLocation(Location curLocation, boolean showGPSAccuracyCircle, boolean needAnimation) {
        if (engine == null || curLocation == null)
            return;

        // The cast truncates, so an accuracy of 35.7 metres is sent as 35.
        int acurracy = (int) curLocation.getAccuracy();
        engine.SetVehiclePosition(curLocation.getLatitude(), curLocation.getLongitude(), curLocation.getBearing(), acurracy);
        // A network fix gives SetGPSAccuracyAnimation(false, accuracy), for example (false, 35.0);
        // any other provider gives (true, 0.0).
        if (showGPSAccuracyCircle) {
            boolean isNetwork = "network".equals(curLocation.getProvider());
            engine.SetGPSAccuracyAnimation(!isNetwork, isNetwork ? acurracy : 0.0);
        } else {
            // Hiding the circle calls the engine with true and then with false, both with a radius
            // of 0.
            engine.SetGPSAccuracyAnimation(true, 0);
            engine.SetGPSAccuracyAnimation(false, 0);

        }
        if (needAnimation) {
            engine.SetTransitionTime(viewId, 0.5f);
            engine.LookAt(viewId, curLocation.getLatitude(), curLocation.getLongitude(), curLocation.getBearing());
        }

    }
    /**
     * Sends one zoom and value pair as the 3D camera declination array. Without needAnimation the
     * transition time is not changed, so whatever time was last set still applies.
     */
    public void setCameraDeclination(int zoomLevel, double declination,boolean needAnimation) {
        if(engine != null ) {
            GLEngineJNI.ZoomValuePair zoomValuePair = new GLEngineJNI.ZoomValuePair();
            zoomValuePair.zoomLevel = zoomLevel;
            zoomValuePair.value = declination;
            if(needAnimation)
                engine.SetTransitionTime(viewId, 0.5f);
            GLEngineJNI.ZoomValuePair zoomlists[] = { zoomValuePair };
            engine.SetDoubleArray(viewId, GLEngineJNI.eParameterDouble_CameraDeclination3D, zoomlists);
        }
    }
    /**
     * Reads the declination from the view state; a missing state gives 0. There is no engine check
     * here.
     */
    public double getCameraDeclination() {
        GLEngineJNI.EngineState[] nativeEngineStateArray = new GLEngineJNI.EngineState[1];
        engine.GetViewState(viewId, nativeEngineStateArray);
        if (nativeEngineStateArray.length == 0 || nativeEngineStateArray[0] == null)
            return 0;
        else {
            return nativeEngineStateArray[0].cameraDeclination;
        }

    }

    /**
     * Builds a Location with provider "MapEngine" that holds only the camera latitude and
     * longitude; a missing state gives null.
     */
    public Location getCameraLocation() {
        GLEngineJNI.EngineState[] nativeEngineStateArray = new GLEngineJNI.EngineState[1];
        engine.GetViewState(viewId, nativeEngineStateArray);
        if (nativeEngineStateArray.length == 0 || nativeEngineStateArray[0] == null)
            return null;
        else {
            Location cameraLocation = new Location("MapEngine");
            cameraLocation.setLatitude(nativeEngineStateArray[0].cameraLatitude);
            cameraLocation.setLongitude(nativeEngineStateArray[0].cameraLongitude);
            return cameraLocation;
        }
    }

    /**
     * Creates a screen annotation on the vehicle layer from the annotation's bitmap at its
     * location. It records the id as the sprite vehicle and adds the annotation to the list, so
     * picking, highlighting and removal by id also cover it. Without an engine it returns -1.
     */
    public long setVehicle2D(Annotation annotation) {
        long annotationId = -1;
        if(engine == null )
        {

        }
        else {
            // The bitmap width and height describe the raw image data sent to the engine; they are
            // separate from the icon size set on the params below.
            byte[] data = annotation.toAnnotationData();
            int bitmapWidth = annotation.getBitmapWidth(); // The width of the image for you to make the annotation
            int bitmapHeight = annotation.getBitmapHeight(); // The height of the image for you to make the annotation

            //Add Annotation Graphic
            long handle = engine.AddAnnotationGraphic(data, bitmapWidth, bitmapHeight);

            //Create Annotation Params
            String style = "screen_annotations.dot_screen_annotation";
            GLEngineJNI.TnMapAnnotationParams param = engine.GetDefaultAnnotationParams(viewId, style);
            param.SetAnnotationType(GLEngineJNI.ANNOTATION_SCREEN);
            param.SetAnnotationLayer(GLEngineJNI.eTnMapLayer_Vehicle);
            param.SetLatitudeLongitude(annotation.getLocation().getLatitude(), annotation.getLocation().getLongitude());
            // A width or height of -1 or less keeps the style's default icon size, which the pivot
            // below then uses.
            if(annotation.getWidth() > -1)
                param.SetIconWidth(annotation.getWidth());
            if(annotation.getHeight() > -1)
                param.SetIconHeight(annotation.getHeight());

            int w = param.GetIconWidth();
            int h = param.GetIconHeight();
            int xoffset = w / 2;         // horizontal center
            int yoffset = h / 2;         // vertical center
            // Gravity LEFT, RIGHT, TOP and BOTTOM move the pivot; any other value keeps the
            // center. A 40x60 icon aligned left and top gets pivot 0,60.
            switch( annotation.getHorizontalAlignment()){
                case Gravity.LEFT:
                    xoffset = 0;
                    break;
                case Gravity.RIGHT:
                    xoffset = w;
                    break;
            }
            switch( annotation.getVerticalAlignment()){
                case Gravity.TOP:
                    yoffset = h;
                    break;
                case Gravity.BOTTOM:
                    yoffset =0;
                    break;
            }

            param.SetIconX(xoffset); // pivot of the image
            param.SetIconY(yoffset); // pivot of the image

            // A user value of 0 is passed here, whereas addAnnotation passes the annotation's hash
            // code.
            annotationId = engine.CreateAnnotation(viewId, param, handle, 0);
            spriteVehicleAnnotationId = annotationId;

            annotation.setGraphicId(handle);
            annotation.setAnnotationId(annotationId);
            engine.EnableAnnotation(annotationId);
            annotations.add(annotation);
        }

        return annotationId;
    }

    public void setShowSky(boolean isShowSky) {
        if (engine != null) {
            engine.SetBool(viewId, GLEngineJNI.eParameterBool_ShowSky, isShowSky);
        }

    }

    /**
     * Returns the stored colour, which may differ from what is shown while satellite mode is
     * active.
     */
    public GLMapSurfaceView.MapColor getMapColor() {
        return mapColor;
    }

    /**
     * The colour is stored even without an engine, so setAllMapConfigs applies it later. Any
     * colour other than day or night uses config_day.json.
     */
    public void setMapColor(GLMapSurfaceView.MapColor mapColor) {
        this.mapColor = mapColor;
        if (engine != null) {
            String mapColorConfigFile = "config_day.json";
            switch (mapColor) {
                case day:
                    mapColorConfigFile = "config_day.json";
                    break;
                case night:
                    mapColorConfigFile = "config_night.json";
                    break;
            }
            // Skips the config load and notify when the same file is already applied. With a "me"
            // font region, the font config is added after each colour change, before the single
            // notify.
            if (!mapColorConfigFile.equals(lastColorConfigFile)) {
                lastColorConfigFile = mapColorConfigFile;
                engine.AddConfig(viewConfig, lastColorConfigFile);
                if( CommonUtil.region4FontPath.equals("me") ) // adjust font size for M&EA
                    engine.AddConfig(viewConfig, "config_mea_font.json");
                engine.Notify(viewId, GLEngineJNI.eEvent_NewConfig);
            }
        }

    }

    /**
     * Re-sends the new-config event with no transition, then changes the zoom by 0.1 without
     * animation: a zoom of 0.3 becomes 0.4, and a zoom of 5.0 becomes 4.9.
     */
    public void refreshMapData() {
        if (engine != null) {
            engine.SetTransitionTime(viewId, .0f);
            engine.Notify(viewId, GLEngineJNI.eEvent_NewConfig);
            float zoomLevel = getZoomLevel();
            setZoomLevel((zoomLevel < 0.5)? zoomLevel + 0.1f : zoomLevel - 0.1f, false);

        }

    }

    /**
     * Converts the engine zoom to the public scale through MapEngineUtil; without an engine it
     * returns 0.
     */
    public float getZoomLevel() {
        if (engine != null) {
            float rawZoom = engine.GetZoomLevel(viewId);
            return MapEngineUtil.toNormalZoomLevel(rawZoom);
        }
        return 0.0f;
    }

    /**
     * The opposite of getZoomLevel: converts a public zoom to the engine scale, then applies it
     * over 0.5 seconds or at once.
     */
    public void setZoomLevel(float zoomLevel, boolean animate) {
        if (engine != null) {
            float rawZoom = MapEngineUtil.toFenvovelZoomLevel(zoomLevel);
            engine.SetTransitionTime(viewId, animate ? 0.5f : .0f);
            engine.SetZoomLevel(viewId, rawZoom);
        }
    }

    /**
     * Maps the touch phase to the engine constant and passes it with the current wall-clock time
     * in milliseconds and the pinch value. A phase outside the four cases sends 0.
     */
    public boolean handleTouchEvent(MapViewEventListener.TouchEvent event, int x, int y, float pinch) {
        if (engine == null)
            return false;

        int egTouchEvent = 0;
        switch (event) {
            case Begin:
                egTouchEvent = GLEngineJNI.eTouchEvent_Begin;
                break;
            case Move:
                egTouchEvent = GLEngineJNI.eTouchEvent_Move;
                break;
            case End:
                egTouchEvent = GLEngineJNI.eTouchEvent_End;
                break;
            case Invalid:
                egTouchEvent = GLEngineJNI.eTouchEvent_Invalid;
                break;
        }

        // Returns the engine's answer on whether the touch was handled; without an engine it
        // returns false.
        return engine.HandleTouchEvent(viewId, System.currentTimeMillis(),
                egTouchEvent, x, y, pinch);
    }

    // GetNearest() in Engine provides a list of Pickable Map Features
    public GLEngineJNI.AnnotationSearchResult[] getNearest(int centerPointX, int centerPointY) {
        if (engine == null)
            return null;
        return engine.GetNearest(viewId, centerPointX, centerPointY, 0);
    }

    /**
     * Hit-tests the screen point and finds the first listed annotation whose id matches a result.
     * It sends the touch to that annotation, and on a click highlights only that one. Every
     * annotation that reports needRefresh is then rebuilt in place.
     */
    public Annotation setHighlightAnnotation(int centerPointX, int centerPointY,Annotation.TouchType touchType) {
        int insideX = 0;
        int insideY = 0;
        GLEngineJNI.AnnotationSearchResult[] toucheedResultArr = getNearest(centerPointX, centerPointY);
        Annotation nearestAnnotation = null;
        // Outer order is the list order, so when two listed annotations are both hit, the one
        // added earlier wins. For each annotation the results are scanned from last to first, and
        // the first match gives the inside x and y.
        for (Annotation annotation : annotations) {
            for(int i = toucheedResultArr.length - 1; i >= 0; --i){
                if(toucheedResultArr[i].annotationId != annotation.getAnnotationId())
                    continue;
                nearestAnnotation = annotation;
                insideX = (int)toucheedResultArr[i].insideX;
                insideY =(int)toucheedResultArr[i].insideY;
                if (touchType == Annotation.TouchType.Click)
                    annotation.setIsHighlight(true);
                break;
            }
            if( nearestAnnotation != null )
                break;
        }

        if(nearestAnnotation != null ) nearestAnnotation.onTouch(insideX, insideY,touchType);
        // On a click, annotations other than the picked one are unhighlighted, or all of them when
        // nothing was picked; other touch types change no highlight here.
        for (Annotation nextAnnotation : annotations) {
            if( touchType == Annotation.TouchType.Click
                    && (nearestAnnotation == null || nearestAnnotation.getAnnotationId() != nextAnnotation.getAnnotationId())) {
                    nextAnnotation.setIsHighlight(false);
                }
            // Passing true re-creates the engine annotation under a new id but does not add the
            // annotation to the list a second time.
            if(nextAnnotation.needRefresh()) {
                addAnnotation(nextAnnotation, true);
            }
        }


        return nearestAnnotation;
    }

    /**
     * Highlights every listed annotation with the given id and unhighlights the rest. With
     * goCentered it pans to each match, and it then rebuilds any annotation that reports
     * needRefresh.
     */
    public void setHighlightAnnotation(long annotationId, boolean goCentered){
        Iterator<Annotation> itr = annotations.iterator();
        while(itr.hasNext()){
            Annotation annotation = itr.next();
            if(annotation.getAnnotationId() == annotationId) {
                annotation.setIsHighlight(true);
                if( goCentered )
                    moveTo(annotation.getLocation());
            }
            else
                annotation.setIsHighlight(false);

            if(annotation.needRefresh()) {
                addAnnotation(annotation, true);
            }
        }

    }
    /**
     * Returns the id of the first highlighted annotation in list order, or Integer.MAX_VALUE when
     * none is highlighted.
     */
    public long  getHighlightAnnotationId() {
        Iterator<Annotation> itr = annotations.iterator();
        while(itr.hasNext()){
            Annotation annotation = itr.next();
            if( annotation.isHighlight())
                return annotation.getAnnotationId();
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Keeps hit results whose pickable is a traffic item and whose distance is at most 0.5, then
     * returns the pickable on the highest layer; it returns null when none qualifies.
     */
    public GLEngineJNI.AnnotationSearchResult.TrafficPickable getClickedTrafficPickable(int x, int y){
        GLEngineJNI.AnnotationSearchResult[] tmpInfo = getNearest(x, y);
        ArrayList<GLEngineJNI.AnnotationSearchResult> canBePickableTraffic =  new ArrayList<GLEngineJNI.AnnotationSearchResult>();
        // The scan runs from last to first, and the layer comparison below uses strict
        // greater-than. For results with layers 3, 5, 5 at positions 0, 1, 2, the candidates are
        // taken in order 2, 1, 0, so position 2 wins the tie.
        for (int i = tmpInfo.length - 1; i >= 0; --i) {
            if( ( tmpInfo[i].pickable  instanceof GLEngineJNI.AnnotationSearchResult.TrafficPickable ) ){
                if(  tmpInfo[i].distance <= 0.5 ){

                    GLEngineJNI.AnnotationSearchResult.TrafficPickable pickableAnnotation = (GLEngineJNI.AnnotationSearchResult.TrafficPickable)tmpInfo[i].pickable;
                    if (pickableAnnotation != null) {
                        canBePickableTraffic.add(tmpInfo[i]);
                    }
                }

            }
        }

        // pick the traffic result on the highest layer
        GLEngineJNI.AnnotationSearchResult canBePickable = null;
        if( canBePickableTraffic.size() > 0 ) {
            canBePickable  = canBePickableTraffic.get(0);
            for(int i = 1; i <  canBePickableTraffic.size() ; i++  )
                if( canBePickable.layer < canBePickableTraffic.get(i).layer)
                    canBePickable = canBePickableTraffic.get(i);

        }

        return canBePickable == null ? null : (GLEngineJNI.AnnotationSearchResult.TrafficPickable) canBePickable.pickable;
    }


    /**
     * The overlay id is sent to the engine as JSON text; a JSON error is printed and the call does
     * nothing else.
     */
    public void removeOverLay(OverlayId overlayId) {
        if (engine != null)
            try {
                engine.RemoveShapeModel(viewId, overlayId.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * The overlay is sent as JSON, and the engine's JSON reply is parsed into an OverlayId. It
     * returns null without an engine, on a null reply or on a parse error.
     */
    public OverlayId addOverLay(Overlay overlay) {
        OverlayId overlayId = null;
        if (engine != null)
            try {
                String ret = engine.AddShapeModel(viewId, overlay.toJsonObject().toString());

                if (ret != null) {

                    JSONObject json = new JSONObject(ret);
                    overlayId = new OverlayId(json);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        return overlayId;

    }


    /**
     * Removes the annotation's current graphic and engine annotation by their stored ids, uploads
     * the bitmap again, builds params from the style, layer, type, text, size and pivot, and
     * stores the new ids on the annotation. isFresh false appends to the list; true assumes the
     * annotation is already there.
     */
    public long addAnnotation(Annotation annotation, boolean isFresh) {
        long id = -1;

        if (engine == null ) {

        } else {
            int w = annotation.getWidth();
            int h = annotation.getHeight();
            engine.RemoveAnnotationGraphic(annotation.getGraphicId());
            engine.RemoveAnnotation(viewId, annotation.getAnnotationId());
            // A new graphic handle and annotation id are issued on every call, so ids held from
            // before a refresh no longer match.
            long handle = engine.AddAnnotationGraphic(annotation.toAnnotationData(), annotation.getBitmapWidth(), annotation.getBitmapHeight());
            int layer = MapEngineUtil.convertToAnnotationLayer(annotation.getLayer());
            String style = MapEngineUtil.convertToAnnotationStyle(annotation.getStyle());
            int type = MapEngineUtil.convertToAnnotationType(annotation.getType());
            GLEngineJNI.TnMapAnnotationParams params = engine.GetDefaultAnnotationParams(viewId, style);
            {
                params.SetAnnotationLayer(layer); // egAnnotationClientLayer == 6, egAnnotationServerLayer == 1
                params.SetAnnotationType(type); // egAnnotationTypeScreen2D == 5, egAnnotationType2D == 4 egAnnotationType3D == 3
                params.SetLatitudeLongitude(annotation.getLocation().getLatitude(), annotation.getLocation()
                        .getLongitude());
                params.SetText(annotation.getPopupText());
                if(w > -1)
                    params.SetIconWidth(w);
                if(h > -1)
                    params.SetIconHeight(h);
                // Screen2D annotations use their own x and y as the pivot; other types compute it
                // from alignment in the same way as setVehicle2D.
                if( annotation.getType() == Annotation.AnnotationType.Screen2D){
                    params.SetIconX(annotation.getX());
                    params.SetIconY(annotation.getY());
                }
                else {
                    int w2 = params.GetIconWidth();
                    int h2 = params.GetIconHeight();
                    int xoffset = w2 / 2;         // horizontal center
                    int yoffset = h2 / 2;         // vertical center
                    switch( annotation.getHorizontalAlignment()){
                        case Gravity.LEFT:
                            xoffset = 0;
                            break;
                        case Gravity.RIGHT:
                            xoffset = w2;
                            break;
                    }
                    switch( annotation.getVerticalAlignment()){
                        case Gravity.TOP:
                            yoffset = h2;
                            break;
                        case Gravity.BOTTOM:
                            yoffset =0;
                            break;
                    }
                    params.SetIconX(xoffset); // pivot of the image
                    params.SetIconY(yoffset); // pivot of the image
                }
            }

            // Passes the annotation's hash code as the user value, where setVehicle2D passes 0.
            id = engine.CreateAnnotation(viewId, params, handle, annotation.hashCode());
            annotation.setGraphicId(handle);
            annotation.setAnnotationId(id);

            // Adding the same annotation twice with isFresh false puts two entries in the list.
            if(isFresh == false)
                annotations.add(annotation);
        }
        return id;
    }

    /**
     * Removes the graphic and engine annotation by their stored ids and drops the annotation from
     * the list; it does nothing without an engine.
     */
    public void removeAnnotation(Annotation annotation){
        if( engine != null ) {
            engine.RemoveAnnotationGraphic(annotation.getGraphicId());
            engine.RemoveAnnotation(viewId, annotation.getAnnotationId());
            annotations.remove(annotation);
        }
    }
    /**
     * Removes every listed annotation with this id, and clears the sprite vehicle id if it
     * matches. An id that is not in the list changes nothing, not even the engine.
     */
    public void removeAnnotation(long id) {
        if( engine != null ){
            // Matches are collected first because removeAnnotation(Annotation) changes the list,
            // and changing it while the for-each loop runs over it would throw
            // ConcurrentModificationException.
            ArrayList<Annotation> desiredAnnotations = new ArrayList<Annotation>();
            for( Annotation anno : annotations)
                if( anno.getAnnotationId() == id )
                    desiredAnnotations.add(anno);

            if( desiredAnnotations.isEmpty() == false){
                for( Annotation anno : desiredAnnotations )
                    removeAnnotation(anno);
                desiredAnnotations.clear();
                if( id == this.spriteVehicleAnnotationId)
                    this.spriteVehicleAnnotationId = -1;
            }
        }
    }
    public void removeAllAnnotation(){
        if( engine != null ){
            for( Annotation anno : annotations){
                engine.RemoveAnnotationGraphic(anno.getGraphicId());
                engine.RemoveAnnotation(viewId, anno.getAnnotationId());
            }
            annotations.clear();
        }
    }

    /**
     * Returns the live list; adding or removing entries through it bypasses the engine calls made
     * here.
     */
    public ArrayList<Annotation> getAnnotations() {
        return annotations;
    }

    /**
     * Disables every turn arrow first, so only turnID stays visible.
     */
    public void showTurnArrow(int turnID) {
        if (engine != null) {
            engine.DisableAllTurnArrows(viewId);
            engine.EnableTurnArrow(viewId, turnID);

        }
    }

    public void hideTurnArrow(int turnID) {
        if (engine != null) {
            engine.DisableAllTurnArrows(viewId);
            engine.DisableTurnArrow(viewId, turnID);

        }
    }

    private void resetTurnRouteBound(){
        turnRouteNorthLat = Double.MIN_VALUE;
        turnRouteSouthLat = Double.MIN_VALUE;
        turnRouteEastLon = Double.MIN_VALUE;
        turnRouteWestLon = Double.MIN_VALUE;
    }
    private void fillTurnRouteBound(Location turnLocation){

        if (turnRouteNorthLat == Double.MIN_VALUE) {
            turnRouteNorthLat = turnLocation.getLatitude();
        } else {
            turnRouteNorthLat = Math.max(turnRouteNorthLat, turnLocation.getLatitude());
        }

        if (turnRouteSouthLat == Double.MIN_VALUE) {
            turnRouteSouthLat = turnLocation.getLatitude();
        } else {
            turnRouteSouthLat = Math.min(turnRouteSouthLat, turnLocation.getLatitude());
        }

        if (turnRouteEastLon == Double.MIN_VALUE) {
            turnRouteEastLon = turnLocation.getLongitude();
        } else {
            turnRouteEastLon = Math.max(turnRouteEastLon, turnLocation.getLongitude());
        }

        if (turnRouteWestLon == Double.MIN_VALUE) {
            turnRouteWestLon = turnLocation.getLongitude();
        } else {
            turnRouteWestLon = Math.min(turnRouteWestLon, turnLocation.getLongitude());
        }
    }

    /**
     * True only when all four turn route bounds have moved off the Double.MIN_VALUE marker.
     */
    public boolean isTurnRouteBoundValid() {
        if (turnRouteNorthLat == Double.MIN_VALUE ||
                turnRouteSouthLat == Double.MIN_VALUE ||
                turnRouteEastLon == Double.MIN_VALUE ||
                turnRouteWestLon == Double.MIN_VALUE)
            return false;
        else
            return true;
    }
    /**
     * Fits the route named "default" into the full screen size over 0.5 seconds; there is no
     * engine check.
     */
    public void showTurnRouteSummary(int screenWidth,int screenHeight) {
        engine.SetTransitionTime(viewId, .5f);
        engine.ShowRegionForRoutes(viewId, new String[]{"default"},0,0, screenWidth,screenHeight);
    }

    /**
     * Computes a zoom from the stored turn route bounds and applies it over 0.5 seconds; the
     * computed centre is not used, so the camera keeps its current centre. The zoom goes to the
     * engine as computed, with no MapEngineUtil conversion.
     */
    public void setTurnRouteZoomLevel(int screenWidth,int screenHeight) {
        float[] zoomLevel = new float[1];
        double[] centerLatitude = new double[1];
        double[] centerLongitude = new double[1];
        calculateRegion(turnRouteNorthLat, turnRouteWestLon, turnRouteSouthLat, turnRouteEastLon,
                screenWidth,screenHeight, zoomLevel, centerLatitude, centerLongitude);
        engine.SetTransitionTime(viewId, .5f);
        engine.SetZoomLevel(viewId, zoomLevel[0]);
    }


    /**
     * Clears route data in the client support object, then sends the new-route event so the view
     * picks up the change.
     */
    public void clearRoute(){
        if( engine != null) {
            TnMapClientSupportJNI support = engine.GetClientSupport();
            support.SetRouteClear();
            engine.Notify(viewId, GLEngineJNI.eEvent_NewRoute);
        }
    }

    /**
     * The results go into one-element output arrays; without an engine they are left unchanged,
     * for example the zeros of freshly created arrays.
     */
    public void calculateRegion(double northLat, double westLon, double southLat,
                                double eastLon,
                                int screenWidth, int screenHeight, float[] zoomLevel,
                                double[] centerLatitude, double[] centerLongitude) {
        if (engine != null) {
            engine.CalcRegion(viewId, northLat, westLon, southLat, eastLon, 0, 0, screenWidth, screenHeight,
                    zoomLevel, centerLatitude, centerLongitude);
        }
    }

    /**
     * Converts a screen point to latitude, longitude and height in result[0], result[1] and
     * result[2], so result needs at least three elements. Without an engine, result is left as it
     * was.
     */
    public void getLatLon(int x, int y, double result[]){
        if( engine != null ){
            GLEngineJNI.LatLonHeight lnh = new GLEngineJNI.LatLonHeight(result[0], result[0], result[0]);
            engine.GetLatLon(viewId,x,y,lnh);

            result[0] = 	lnh.degreeLatitude;
            result[1] = 	lnh.degreeLongitude;
            result[2] = 	lnh.meterHeight;
        }
    }
    /**
     * Returns the bytes of the engine snapshot for the given screen rectangle, or null when there
     * is no engine.
     */
    public byte[] getBitmapSnapshot(int x, int y, int width, int height) {
        byte[] data = null;

        if (engine == null) {

        } else {
            GLEngineJNI.TnBitmap bitmap = engine.GetBitmapSnapshot(x, y, width, height);
            data = bitmap.bytes;

        }
        return data;
    }

    /**
     * Order of the arguments is north, west, south, east, followed by the target screen rectangle.
     */
    public void showRegion(double northLat, double westLon, double southLat, double eastLon, int left, int top, int width, int height) {
        if (engine != null) {
            engine.ShowRegion(viewId, northLat, westLon, southLat, eastLon, left, top, width, height);
        }
    }

    private String getRouteStyle(int routeType, boolean isSelectedRoute, GLMapSurfaceView.RouteRenderStyle renderStyle){
        String routeStyle = "routeA";
        switch(routeType){
            case 0:
                if( renderStyle == GLMapSurfaceView.RouteRenderStyle.routeSummary )
                    routeStyle = "default";
                else if( renderStyle == GLMapSurfaceView.RouteRenderStyle.routeAlternate )
                    routeStyle = isSelectedRoute ? "routeB":"trafficAlternateRoute";
                else
                    routeStyle = isSelectedRoute ? "routeABold":"routeA";
                break;
            case 1:
                if( renderStyle == GLMapSurfaceView.RouteRenderStyle.routeAlternate )
                    routeStyle = isSelectedRoute ? "routeB":"trafficAlternateRoute";
                else
                    routeStyle = isSelectedRoute ? "routeBBold":"routeB";
                break;
            case 2:
                routeStyle = isSelectedRoute ? "routeCBold":"routeC";
                break;
        }

        return routeStyle;
    }

    /**
     * Adds the base configs, one size config and the colour config, in that order. The size is
     * chosen by the longer side: 480x800 gives config_medium.json, 320x480 gives
     * config_small.json, and 1080x1920 gives config_xlarge.json.
     */
    private void setAllMapConfigs(int screenWidth, int screenHeight) {
        if (engine != null) {
            engine.AddConfig(viewConfig, "config_default.json");
            engine.AddConfig(viewConfig, "config_map_view.json");
            engine.AddConfig(viewConfig, "data_bias.json");

            // pick the size config by the longer screen side
            String mapViewSizeFile = "config_xlarge.json";
            int maxScreenSize = Math.max(screenWidth, screenHeight);
            if (maxScreenSize <= 400) {
                mapViewSizeFile = "config_tiny.json";
            } else if (maxScreenSize <= 480) {
                mapViewSizeFile = "config_small.json";
            } else if (maxScreenSize <= 960) {
                mapViewSizeFile = "config_medium.json";
            } else if (maxScreenSize <= 1080) {
                mapViewSizeFile = "config_large.json";
            }else {
                mapViewSizeFile = "config_xlarge.json";
            }
            engine.AddConfig(viewConfig, mapViewSizeFile);
            // Because lastColorConfigFile starts out null, this first call always loads the colour
            // file and notifies the view.
            setMapColor(mapColor);
        }
    }

    /**
     * Pushes the stored multiTouchMode to the engine; it is the only method here that applies
     * setMultiTouchMode's value.
     */
    void enableMultiTouchMode(){
        if( engine != null ){
            switch(multiTouchMode){

                case AUTO:
                    engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_Auto);
                    break;
                case ZOOM:
                    engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_Zoom);
                    break;
                case PAN:
                    engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_Pan);
                    break;
                case PAN_AND_ZOOM:
                    engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_PanAndZoom);
                    break;
                case ROTATE:
                    engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_Rotate);
                    break;
                case PAN_AND_ZOOM_AND_ROTATE:
                    engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_PanAndZoomAndRotate);
                    break;
                case TILT:
                    engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_Tilt);
                    break;
                case INVALID:
                    engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_Invalid);
                    break;
            }
        }
    }
    /**
     * Switches the engine to pan only but keeps the stored mode, so a later enableMultiTouchMode
     * restores it.
     */
    void disableMultiTouchMode() {
        if( engine != null){
            engine.SetMultiTouchMode(viewId, GLEngineJNI.eMultiTouchMode_Pan);
        }
    }

    public void setMultiTouchMode(MapView.TouchMode multiTouchMode) {
        this.multiTouchMode =  multiTouchMode;
    }

    public final MapView.TouchMode getMultiTouchMode() {
        return this.multiTouchMode;
    }


    /**
     * Two-finger version of handleTouchEvent: the same phase mapping and timestamp, with both
     * points sent as float pairs. Without an engine it returns false.
     */
    public boolean handleMultiTouchEvent(MapViewEventListener.TouchEvent event, int xPoint1, int yPoint1, int xPoint2, int yPoint2){
        if(engine == null )
            return false;
        else {
            int egTouchEvent = 0;
            switch (event) {
                case Begin:
                    egTouchEvent = GLEngineJNI.eTouchEvent_Begin;
                    break;
                case Move:
                    egTouchEvent = GLEngineJNI.eTouchEvent_Move;
                    break;
                case End:
                    egTouchEvent = GLEngineJNI.eTouchEvent_End;
                    break;
                case Invalid:
                    egTouchEvent = GLEngineJNI.eTouchEvent_Invalid;
                    break;
            }
            GLEngineJNI.Point2f pt1 = new GLEngineJNI.Point2f(xPoint1,yPoint1);
            GLEngineJNI.Point2f pt2 = new GLEngineJNI.Point2f(xPoint2,yPoint2);
            return engine.HandleMultiTouchEvent(viewId,System.currentTimeMillis(),egTouchEvent,pt1,pt2);
        }
    }

    /**
     * Hiding and unhiding act by engine id and leave the annotation in the list; both return false
     * without an engine.
     */
    public boolean hideAnnotation(Annotation annotation) {
        if (engine == null)
            return false;
        else
            return engine.HideAnnotation(annotation.getAnnotationId());
    }
    public boolean unHideAnnotation(Annotation annotation) {
        if (engine == null)
            return false;
        else
            return engine.UnhideAnnotation(annotation.getAnnotationId());
    }

    /**
     * Adds one config file and notifies at once; several files are better sent through the list
     * version, which notifies only once.
     */
    public void loadConfigurationAndNotify(String configFile) {
        if (engine != null) {
            engine.AddConfig(viewConfig, configFile);
            engine.Notify(viewId, GLEngineJNI.eEvent_NewConfig);
        }
    }

    /**
     * All files are added before a single notify; an empty list still sends the notify.
     */
    public void loadConfigurationsAndNotify(ArrayList<String> configFiles) {
        if (engine != null) {
            for (String c : configFiles)
                engine.AddConfig(viewConfig, c);

            engine.Notify(viewId, GLEngineJNI.eEvent_NewConfig);
        }
    }

    /**
     * True while the view is animating or its scene is not yet complete. It is false without an
     * engine or when GetViewState reports failure.
     */
    public boolean isEngineStateActive(){
        if( engine != null ){
            GLEngineJNI.EngineState[] es = new GLEngineJNI.EngineState[1];
            if( engine.GetViewState(viewId, es) ){
                return es[0].isAnimating||( !es[0].sceneComplete);
            }
        }
        return false;
    }

    /**
     * Like isEngineStateActive, but it ignores whether the scene is complete.
     */
    public boolean isAnimating(){
        if( engine != null ){
            GLEngineJNI.EngineState[] es = new GLEngineJNI.EngineState[1];
            if( engine.GetViewState(viewId, es) ){
                return es[0].isAnimating;
            }
        }
        return false;
    }


    /**
     * Projects the location, including its altitude, to screen pixels, truncates them to ints in
     * screenPos[0] and screenPos[1], and returns whether the engine reports the point as valid.
     */
    public boolean worldToViewPort(Location loc , int[] screenPos){
        if( engine != null ){
            GLEngineJNI.LatLonHeight llh = new GLEngineJNI.LatLonHeight(loc.getLatitude(),loc.getLongitude(),loc.getAltitude());
            GLEngineJNI.Point2d screen_point = new GLEngineJNI.Point2d(0.0,0.0);
            boolean isValid = engine.WorldToViewport(viewId,llh,screen_point);
            if( screenPos == null )
                screenPos = new int[2];
            screenPos[0] = (int)screen_point.x;
            screenPos[1] = (int)screen_point.y;
            return isValid;
        }else
            return false;
    }
}
