/*
 * Public map view that mostly forwards to GLMapTextureView, adding a few conversions of its own.
 * RasterMode and RenderMode values are mapped to engine constants and superclass render modes, and
 * night mode maps to MapColor. The metric setting inverts the engine's English-units flag, and a
 * list of annotations is turned into a bounding box for showRegion. TouchMode values pass through
 * unchanged.
 */
package com.fenvovel.mapkit;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.map.engine.GLMapTextureView;

import java.util.ArrayList;
import java.util.Iterator;

public class TextureMapView extends GLMapTextureView {
	/**
	 * Passed unchanged to setMultiTouchMode and returned by getTouchMode.
	 */
	public static enum TouchMode {
        AUTO, INVALID, PAN, PAN_AND_ZOOM, ZOOM, PAN_AND_ZOOM_AND_ROTATE, ROTATE, TILT;
	}
    /**
     * Each value is mapped to a GLMapTextureView.RenderMode in setRenderMode.
     */
    public static enum RenderMode {
        NORTH_UP_3D, HEAD_UP_3D, NORTH_UP_2D, HEAD_UP_2D;
    }
    /**
     * Each value is mapped to a GLEngineJNI raster constant in setRasterMode.
     */
    public static enum RasterMode {
        NONE, RASTER_ROAD, SATELLITE, TERRAIN_RASTER_ROAD, TERRAIN_SATELLITE
    }
    public TextureMapView(Context context) {
        super(context);
        // Views made in code pass their own id to init.
        this.init(getId());
    }

    public TextureMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Views made with attributes pass Integer.MIN_VALUE to init instead of an id.
        this.init(Integer.MIN_VALUE);
    }

    public Location getCameraLocation() {
        return super.getCameraLocation();
    }

    public Location getLocationForScreenPoint(Point pt) {
        // The screen point's x and y go to getLatLon as separate arguments.
        return super.getLatLon(pt.x, pt.y);
    }

    public void removeAnnotation(Annotation anno) {
        super.removeAnnotation(anno);
    }

    public long addAnnotation(Annotation annotation) {
        return super.addAnnotation(annotation);
    }

    public void updateAnnotationLocation(Annotation annotation) {
        // Updating reuses addAnnotation with a second argument of true rather than a separate
        // update call.
        super.addAnnotation(annotation, true);
    }

    public boolean showAnnotation(Annotation annotation) {
        return super.showAnnotation(annotation);
    }

    public boolean hideAnnotation(Annotation annotation) {
        return super.hideAnnotation(annotation);
    }

    public void setNightMode(boolean mode) {
        // true selects the night color and false the day color.
        super.setMapColor(mode ? MapColor.night : MapColor.day);
    }

    public boolean isNightMode() {
        // True only when the current color is exactly night.
        return super.getMapColor() == MapColor.night;
    }

    public void setRasterMode(TextureMapView.RasterMode mode) {
        // Each case picks one engine raster constant; TERRAIN_RASTER_ROAD comes last, so it needs
        // no break.
        switch (mode) {
            case NONE:
                this.setRasterMode(GLEngineJNI.eRasterEnable_NONE);
				break;
            case SATELLITE:
                this.setRasterMode(GLEngineJNI.eRasterEnable_Aerial);
				break;
            case RASTER_ROAD:
                this.setRasterMode(GLEngineJNI.eRasterEnable_Road);
				break;
            case TERRAIN_SATELLITE:
                this.setRasterMode(GLEngineJNI.eRasterEnable_TerrainAerial);
				break;
            case TERRAIN_RASTER_ROAD:
                this.setRasterMode(GLEngineJNI.eRasterEnable_TerrainRoad);
        }

    }

    public void lookAt(ArrayList<Annotation> annotations) {
        // A null or empty list leaves the camera unchanged.
        if(annotations != null && annotations.size() > 0) {
            // The box starts at the first annotation, which the loop then visits again without
            // changing it.
            Annotation dstAnnotation = annotations.get(0);
            double maxLatitude = dstAnnotation.getLocation().getLatitude();
            double minLatitude = dstAnnotation.getLocation().getLatitude();
            double minLongitude = dstAnnotation.getLocation().getLongitude();
            double maxLongitude = dstAnnotation.getLocation().getLongitude();

            Annotation annotation;
            // minLongitude is updated in the loop's update clause, after each body run, so it
            // covers every element.
            for(Iterator<Annotation> iterator = annotations.iterator(); iterator.hasNext(); minLongitude = Math.min(minLongitude, annotation.getLocation().getLongitude()))
            {
                annotation = iterator.next();
                maxLatitude = Math.max(maxLatitude, annotation.getLocation().getLatitude());
                minLatitude = Math.min(minLatitude, annotation.getLocation().getLatitude());
                maxLongitude = Math.max(maxLongitude, annotation.getLocation().getLongitude());
            }

            // Annotations at (10, 20) and (12, 18) give north 12, west 18, south 10 and east 20,
            // passed as lookAt(12, 18, 10, 20).
            this.lookAt(maxLatitude, minLongitude, minLatitude, maxLongitude);
        }

    }

    public float calculateZoom(ArrayList<Annotation> annotations, Annotation centerAnno) {
        return super.calculateZoom(annotations, centerAnno);
    }

    public void lookAt(Location location) {
        moveTo(location);
    }

    /**
     * The order is north-east latitude, south-west longitude, south-west latitude, north-east
     * longitude, passed to showRegion unchanged.
     */
    public void lookAt(double northEastLatitude, double southWestLogititude,
                       double southWestLatitude, double northEastLogititude) {
        showRegion(northEastLatitude, southWestLogititude, southWestLatitude,
                northEastLogititude);
    }

    public void setDisplayTraffic(boolean isDisplay) {
        super.setDisplayTraffic(isDisplay);
    }

    public void setDisplayTrafficIncidents(boolean isDisplay) {
        super.setDisplayTrafficIncidents(isDisplay);
    }

    public void setDisplayTrafficCameras(boolean isDisplay) {
        super.setDisplayTrafficCameras(isDisplay);
    }

    public void setDisplaySpeedTraps(boolean isDisplay) {
        super.setDisplaySpeedTraps(isDisplay);
    }

    public void setDisplayVehicle(boolean isDisplay) {
        super.setDisplayVehicle(isDisplay);
    }

    public void followVehicle(boolean isFollow) {
        super.followVehicle(isFollow);
    }

    public long setVehicle2D(Annotation annotation) {
        return super.setVehicle2D(annotation);
    }

    public long setVehicle3D(String resPath) {
        return super.setVehicle3D(resPath);
    }

    public void setVehiclePosition(Location location) {
        // Sets the vehicle location with both extra flags passed as false.
        super.setVehicleLocation(location, false, false);
    }

    public void setRenderMode(TextureMapView.RenderMode mode) {
        // Each case returns after one call; each of the four modes maps to the GLMapTextureView
        // mode with the same heading and dimension.
        switch(mode) {
        case HEAD_UP_2D:
            super.setRenderMode(GLMapTextureView.RenderMode.m2dHeadingUp);
            return;
        case NORTH_UP_2D:
            super.setRenderMode(GLMapTextureView.RenderMode.m2dNorthUp);
            return;
        case HEAD_UP_3D:
            super.setRenderMode(GLMapTextureView.RenderMode.m3dHeadingUp);
            return;
        case NORTH_UP_3D:
            super.setRenderMode(GLMapTextureView.RenderMode.m3dNorthUp);
            return;
        }
    }

    public OverlayId addOverLay(Overlay overlay) {
        return super.addOverlay(overlay);
    }

    public void removeAllAnnotation() {
        super.removeAllAnnotation();
    }

    public void removeOverLay(OverlayId overlayId) {
        super.removeOverlay(overlayId);
    }

    public byte[] getSnapShot(int x, int y, int width, int height) {
        // Captures the rectangle at x, y of the given size as bytes.
        return super.getBitmapSnapshot(x, y, width, height);
    }

    public void setTouchMode(TouchMode mode) {
        super.setMultiTouchMode(mode);
    }

    public final TouchMode getTouchMode() {
        return super.getMultiTouchMode();
    }

    public void setUseMetricUnits(Boolean useMetric) {
        // The English-units flag holds the inverse: true selects non-metric units. A null argument throws
        // NullPointerException on unboxing.
        super.setEngineBooleanFlag(GLEngineJNI.eParameterBool_EnglishUnits, !useMetric);
    }

    public  boolean getUseMetricUnits() {
        // Inverts the flag back, so this returns true when metric is in use.
        return !super.getEngineBooleanFlag(GLEngineJNI.eParameterBool_EnglishUnits);
    }

    public float getZoomLevel() {
        return super.getZoomLevel();
    }

    public void setZoomLevel(float zoomLevel, boolean needAnim) {
        super.setZoomLevel(zoomLevel, needAnim);
    }

    public void showCopyRight(int x, int y, int pixelWidth, int pixelHeight) {
        super.showCopyRight(x, y, pixelWidth, pixelHeight);
    }

    public Annotation.AnnotationLayer unusedAnnotationLayer() {
        return super.unusedAnnotationLayer();
    }

    public void enableAnnotationLayer(Annotation.AnnotationLayer layer) {
        super.enableAnnotationLayer(layer);
    }

    public void enableAnnotationLayers(ArrayList<Annotation.AnnotationLayer> annotationLayers) {
        super.enableAnnotationLayers(annotationLayers);
    }

    public void disableAnnotationLayer(Annotation.AnnotationLayer annotationLayer) {
        super.disableAnnotationLayer(annotationLayer);
    }

    public void disableAnnotationLayers(ArrayList<Annotation.AnnotationLayer> annotationLayers) {
        super.disableAnnotationLayers(annotationLayers);
    }

    public void disableAllAnnotationLayers() {
        super.disableAllAnnotationLayers();
    }

    public void loadConfiguration(String configFile) {
        super.loadConfiguration(configFile);
    }

    public void loadConfigurations(ArrayList<String> configFiles) {
        super.loadConfigurations(configFiles);
    }

    public void loadConfigurationForTvOut(String configFile) {
        super.loadConfigurationForTvOut(configFile);
    }

    public void setViewConfigPrefix(String configPrefix) {
        super.setViewConfigPrefix(configPrefix);
    }

    /**
     * Static, so no view instance is needed. The renderer passes GLMapTextureView's static URL
     * fields to the engine on a frame where isURLReset is set.
     */
    public static void setServerUrl(String vectorTileUrl, String vectorTileUrlParams, String trafficTileUrl, String trafficTileUrlParams) {
		GLMapTextureView.setServerUrl(vectorTileUrl, vectorTileUrlParams, trafficTileUrl, trafficTileUrlParams);
	}

    public void activatePopup(Popup popup) {
        super.activatePopup(popup);
    }

    public void removePopup() {
        super.removePopup();
    }
}
