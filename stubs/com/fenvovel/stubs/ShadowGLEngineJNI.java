/*
 * Stands in for the engine's JNI class in tests by keeping every object it hands out in plain
 * maps, under ids drawn from one static counter shared by all engines, so no two objects get the
 * same id. CreateMapEngine must come first, because it builds the GLEngineJNI, extracts its shadow
 * and sets the resource path that AddConfig reads from. Each view carries the camera and zoom that
 * the projection, touch and region methods read and write, and each annotation remembers its view
 * for GetNearest. The public getters return copies of the lists and maps, but the live View object
 * itself.
 */
package com.fenvovel.stubs;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.app.android.jni.GLEngineJNI.AnnotationSearchResult;
import com.fenvovel.app.android.jni.GLEngineJNI.EngineState;
import com.fenvovel.app.android.jni.GLEngineJNI.LatLonHeight;
import com.fenvovel.app.android.jni.GLEngineJNI.Point2d;
import com.fenvovel.app.android.jni.GLEngineJNI.Point2f;
import com.fenvovel.app.android.jni.GLEngineJNI.TnBitmap;
import com.fenvovel.app.android.jni.GLEngineJNI.TnMapAnnotationParams;
import com.fenvovel.app.android.jni.GLEngineJNI.ZoomValuePair;
import com.fenvovel.app.android.jni.TnMapClientSupportJNI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native map engine (libGLEngineJNI, a renderer), as a Robolectric shadow of
 * GLEngineJNI. It answers only the natives that com.fenvovel.map.engine calls, and draws nothing:
 * it keeps views, cameras, configs, annotations and shapes, and computes its answers from them with
 * a Web Mercator projection of 256-pixel tiles (normal zoom = 17 - raw zoom). Screen points that
 * come in are measured from the view's top; WorldToViewport measures y from the bottom. Every
 * method locks the engine: the GL, build and UI threads all call it.
 */
@Implements(GLEngineJNI.class)
public class ShadowGLEngineJNI {

    private static final AtomicLong ids = new AtomicLong();
    private static final float DEFAULT_RAW_ZOOM = 5f;
    private static final int DEFAULT_ICON_SIZE = 32;

    /** One map view of the engine. */
    public static final class View {
        public int width, height;
        public double cameraLatitude, cameraLongitude;
        public float rawZoom = DEFAULT_RAW_ZOOM;
        public float transitionTime;
        public int interactionMode = 1, renderMode = 4, multiTouchMode, rasterType = 7;
        public final Map<Integer, Boolean> bools = new HashMap<>();
        public final Map<Integer, Double> doubles = new HashMap<>();
        public final Set<Integer> disabledLayers = new HashSet<>();
        final Set<Integer> turnArrows = new HashSet<>();
        int dragX, dragY;
        double fingerDistance;
    }

    /** An annotation as it was handed in. */
    public static final class Anno {
        final long view;
        public final TnMapAnnotationParams params;
        public boolean enabled = true, hidden;
        public int[] screenPoint;

        Anno(long view, TnMapAnnotationParams params) {
            this.view = view;
            this.params = params;
        }
    }

    private String resourcePath;
    private TnMapClientSupportJNI clientSupport;
    private final Map<Long, View> views = new HashMap<>();
    private final Map<Long, Anno> annotations = new LinkedHashMap<>();
    private final Map<Long, Integer> graphics = new HashMap<>();
    private final Map<Long, String> shapes = new LinkedHashMap<>();
    private final Map<Long, Object> models = new HashMap<>();
    private final List<String> configs = new ArrayList<>();
    private int background;
    private double carLatitude, carLongitude;
    private float carHeading;
    private long builds;

    /**
     * Robolectric runs this empty method in place of GLEngineJNI's static initializer, so none of
     * that class's static setup happens in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static GLEngineJNI CreateMapEngine(long support, String resourcePath, String configPath) {
        long id = ids.incrementAndGet();
        GLEngineJNI engine = ReflectionHelpers.callConstructor(GLEngineJNI.class,
                ClassParameter.from(long.class, id), ClassParameter.from(long.class, id));
        ShadowGLEngineJNI shadow = Shadow.extract(engine);
        shadow.resourcePath = resourcePath;
        shadow.clientSupport = ReflectionHelpers.callConstructor(TnMapClientSupportJNI.class,
                ClassParameter.from(long.class, id));
        return engine;
    }

    @Implementation
    protected static void DestroyMapEngine(GLEngineJNI engine) {
        ShadowGLEngineJNI shadow = Shadow.extract(engine);
        synchronized (shadow) {
            shadow.views.clear();
            shadow.annotations.clear();
        }
    }

    @Implementation
    protected static long GetDefaultEngineConfig() {
        return ids.incrementAndGet();
    }

    @Implementation
    protected synchronized TnMapClientSupportJNI GetClientSupport() {
        return clientSupport;
    }

    @Implementation
    protected synchronized long GetDefaultConfig() {
        return ids.incrementAndGet();
    }

    /** Loads a config file of the resource folder; its "background" colours the snapshots. */
    @Implementation
    protected synchronized boolean AddConfig(long configHandle, String configPath) {
        File file = new File(resourcePath, configPath);
        if (!file.isFile()) {
            return false;
        }
        try {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (config.has("background")) {
                background = (int) Long.parseLong(config.getString("background").substring(1), 16);
            }
        } catch (Exception e) {
            return false;
        }
        configs.add(configPath);
        return true;
    }

    @Implementation
    protected void Notify(long viewId, int event) {
    }

    @Implementation
    protected synchronized void Build() {
        builds++;
    }

    @Implementation
    protected void UpdateAndRender(float elapsedInRenderSeconds) {
    }

    // ~~~~ views and cameras ~~~~

    @Implementation
    protected synchronized long CreateView(long context, int left, int upper, int width, int height,
            float nearPlane, float farPlane, double homeLatitude, double homeLongitude) {
        View view = new View();
        view.width = width;
        view.height = height;
        view.cameraLatitude = homeLatitude;
        view.cameraLongitude = homeLongitude;
        long id = ids.incrementAndGet();
        views.put(id, view);
        return id;
    }

    @Implementation
    protected synchronized boolean ResizeView(long viewId, int left, int upper, int width, int height) {
        return onView(viewId, view -> {
            view.width = width;
            view.height = height;
        });
    }

    @Implementation
    protected synchronized boolean DeleteView(long viewId) {
        return views.remove(viewId) != null;
    }

    /** Changes a view the engine has; false when it has none of that id. */
    private boolean onView(long viewId, Consumer<View> change) {
        View view = views.get(viewId);
        if (view != null) {
            change.accept(view);
        }
        return view != null;
    }

    @Implementation
    protected synchronized boolean LookAt(long viewId, double latitude, double longitude, float height) {
        return onView(viewId, view -> {
            view.cameraLatitude = latitude;
            view.cameraLongitude = longitude;
        });
    }

    @Implementation
    protected synchronized boolean SetZoomLevel(long viewId, float rawZoom) {
        return onView(viewId, view -> view.rawZoom = rawZoom);
    }

    @Implementation
    protected synchronized float GetZoomLevel(long viewId) {
        View view = views.get(viewId);
        return view == null ? 0 : view.rawZoom;
    }

    @Implementation
    protected synchronized boolean SetTransitionTime(long viewId, float seconds) {
        return onView(viewId, view -> view.transitionTime = seconds);
    }

    @Implementation
    protected synchronized boolean SetRenderingMode(long viewId, int renderingMode) {
        return onView(viewId, view -> view.renderMode = renderingMode);
    }

    @Implementation
    protected synchronized boolean SetMultiTouchMode(long viewId, int multiTouchMode) {
        return onView(viewId, view -> view.multiTouchMode = multiTouchMode);
    }

    /** Mode 2 follows the vehicle: the camera goes to each vehicle position. */
    @Implementation
    protected synchronized boolean SetInteractionMode(long viewId, int interactionMode) {
        return onView(viewId, view -> view.interactionMode = interactionMode);
    }

    @Implementation
    protected synchronized void SetVehiclePosition(double latitude, double longitude, float heading, int speed) {
        carLatitude = latitude;
        carLongitude = longitude;
        carHeading = heading;
        for (View view : views.values()) {
            if (view.interactionMode == GLEngineJNI.eInteractionMode_FollowVehicle) {
                view.cameraLatitude = latitude;
                view.cameraLongitude = longitude;
            }
        }
    }

    @Implementation
    protected synchronized void SetGPSAccuracyAnimation(boolean enable, double blendSpeed) {
    }

    @Implementation
    protected synchronized boolean GetViewState(long viewId, EngineState[] state) {
        View view = views.get(viewId);
        if (view == null) {
            return false;
        }
        state[0] = new EngineState(view.cameraLatitude, view.cameraLongitude, 0f, 0f, 0f, 0f,
                carLatitude, carLongitude, carHeading, view.rawZoom, Math.round(17 - view.rawZoom),
                view.interactionMode, view.renderMode, false, 0, 0, 0, 0, 0, 0, 0, 0L, 0L, 0L,
                true, true, true, true);
        return true;
    }

    @Implementation
    protected synchronized boolean SetBool(long viewId, int parameterId, boolean value) {
        return onView(viewId, view -> view.bools.put(parameterId, value));
    }

    @Implementation
    protected synchronized boolean GetBool(long viewId, int parameterId, boolean[] valueOut) {
        View view = views.get(viewId);
        if (view == null) {
            return false;
        }
        valueOut[0] = Boolean.TRUE.equals(view.bools.get(parameterId));
        return true;
    }

    @Implementation
    protected synchronized boolean SetDouble(long viewId, int parameterId, double value) {
        return onView(viewId, view -> view.doubles.put(parameterId, value));
    }

    @Implementation
    protected synchronized boolean SetDoubleArray(long viewId, int parameterId, ZoomValuePair[] value) {
        return onView(viewId, view -> view.doubles.put(parameterId, value[0].value));
    }

    @Implementation
    protected synchronized boolean EnableAnnotationLayer(long viewId, int layer) {
        return onView(viewId, view -> view.disabledLayers.remove(layer));
    }

    @Implementation
    protected synchronized boolean DisableAnnotationLayer(long viewId, int layer) {
        return onView(viewId, view -> view.disabledLayers.add(layer));
    }

    @Implementation
    protected synchronized void EnableRasterType(long viewId, int rasterType) {
        onView(viewId, view -> view.rasterType = rasterType);
    }

    @Implementation
    protected synchronized boolean DisableAllTurnArrows(long viewId) {
        return onView(viewId, view -> view.turnArrows.clear());
    }

    @Implementation
    protected synchronized boolean EnableTurnArrow(long viewId, int orderId) {
        return onView(viewId, view -> view.turnArrows.add(orderId));
    }

    @Implementation
    protected synchronized boolean DisableTurnArrow(long viewId, int orderId) {
        return onView(viewId, view -> view.turnArrows.remove(orderId));
    }

    /** No routes are held here. */
    @Implementation
    protected synchronized boolean ShowRegionForRoutes(long viewId, String[] pathNames, int left, int top, int width, int height) {
        return false;
    }

    // ~~~~ projection ~~~~

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** World size in pixels at a raw zoom. */
    private static double worldSize(float rawZoom) {
        return 256 * Math.pow(2, 17 - rawZoom);
    }

    /** Screen point, y from the top, of a place in a view. */
    private static double[] toScreen(View view, double latitude, double longitude) {
        double size = worldSize(view.rawZoom);
        return new double[] {
                view.width / 2.0 + (mercatorX(longitude) - mercatorX(view.cameraLongitude)) * size,
                view.height / 2.0 + (mercatorY(latitude) - mercatorY(view.cameraLatitude)) * size};
    }

    private static double[] toWorld(View view, double x, double yFromTop) {
        double size = worldSize(view.rawZoom);
        return new double[] {
                latitudeOf(mercatorY(view.cameraLatitude) + (yFromTop - view.height / 2.0) / size),
                longitudeOf(mercatorX(view.cameraLongitude) + (x - view.width / 2.0) / size)};
    }

    @Implementation
    protected synchronized boolean WorldToViewport(long viewId, LatLonHeight llh, Point2d screen) {
        View view = views.get(viewId);
        if (view == null) {
            return false;
        }
        double[] point = toScreen(view, llh.degreeLatitude, llh.degreeLongitude);
        screen.x = point[0];
        screen.y = view.height - point[1];
        return point[0] >= 0 && point[0] <= view.width && point[1] >= 0 && point[1] <= view.height;
    }

    @Implementation
    protected synchronized boolean GetLatLon(long viewId, int screenX, int screenY, LatLonHeight llh) {
        View view = views.get(viewId);
        if (view == null) {
            return false;
        }
        double[] place = toWorld(view, screenX, screenY);
        llh.degreeLatitude = place[0];
        llh.degreeLongitude = place[1];
        llh.meterHeight = 0;
        return true;
    }

    /** The raw zoom that fits the box in the pixel rectangle, and the box's centre. */
    @Implementation
    protected synchronized boolean CalcRegion(long viewId, double latitude1, double longitude1,
            double latitude2, double longitude2, int left, int top, int width, int height,
            float[] zoomLevelOut, double[] latitudeOut, double[] longitudeOut, boolean fitViewMode) {
        double west = mercatorX(Math.min(longitude1, longitude2));
        double east = mercatorX(Math.max(longitude1, longitude2));
        double north = mercatorY(Math.max(latitude1, latitude2));
        double south = mercatorY(Math.min(latitude1, latitude2));
        double zoom = Math.min(log2(width / 256.0 / (east - west)), log2(height / 256.0 / (south - north)));
        zoom = Math.max(0, Math.min(20, zoom));
        zoomLevelOut[0] = (float) (17 - zoom);
        latitudeOut[0] = latitudeOf((north + south) / 2);
        longitudeOut[0] = longitudeOf((west + east) / 2);
        return true;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    @Implementation
    protected synchronized boolean ShowRegion(long viewId, double latitude1, double longitude1,
            double latitude2, double longitude2, int left, int top, int width, int height) {
        View view = views.get(viewId);
        if (view == null) {
            return false;
        }
        float[] zoom = new float[1];
        double[] latitude = new double[1];
        double[] longitude = new double[1];
        CalcRegion(viewId, latitude1, longitude1, latitude2, longitude2, left, top, width, height,
                zoom, latitude, longitude, false);
        view.rawZoom = zoom[0];
        view.cameraLatitude = latitude[0];
        view.cameraLongitude = longitude[0];
        return true;
    }

    // ~~~~ touch ~~~~

    /** A Move pans the camera by the dragged pixels. */
    @Implementation
    protected synchronized boolean HandleTouchEvent(long viewId, long timeStampMS, int event, int x, int y, float pressure) {
        View view = views.get(viewId);
        if (view == null || event < 0) {
            return false;
        }
        if (event == GLEngineJNI.eTouchEvent_Move) {
            double[] camera = toWorld(view, view.width / 2.0 - (x - view.dragX), view.height / 2.0 - (y - view.dragY));
            view.cameraLatitude = camera[0];
            view.cameraLongitude = camera[1];
        }
        view.dragX = x;
        view.dragY = y;
        return true;
    }

    /** The zoom changes by log2 of the change in finger distance. */
    @Implementation
    protected synchronized boolean HandleMultiTouchEvent(long viewId, long timeStampMS, int event, Point2f pos1, Point2f pos2) {
        View view = views.get(viewId);
        if (view == null || event < 0) {
            return false;
        }
        double distance = Math.hypot(pos1.x - pos2.x, pos1.y - pos2.y);
        if (event == GLEngineJNI.eTouchEvent_Move && view.fingerDistance > 0 && distance > 0) {
            view.rawZoom -= (float) log2(distance / view.fingerDistance);
        }
        view.fingerDistance = event == GLEngineJNI.eTouchEvent_End ? 0 : distance;
        return true;
    }

    // ~~~~ annotations ~~~~

    @Implementation
    protected synchronized long AddAnnotationGraphic(byte[] data, int width, int height) {
        long id = ids.incrementAndGet();
        graphics.put(id, data.length);
        return id;
    }

    @Implementation
    protected synchronized boolean RemoveAnnotationGraphic(long graphicId) {
        return graphics.remove(graphicId) != null;
    }

    @Implementation
    protected synchronized TnMapAnnotationParams GetDefaultAnnotationParams(long viewId, String style, int annotationType) {
        TnMapAnnotationParams params = new TnMapAnnotationParams();
        params.SetStyle(style);
        params.SetAnnotationType(annotationType);
        params.SetIconWidth(DEFAULT_ICON_SIZE);
        params.SetIconHeight(DEFAULT_ICON_SIZE);
        return params;
    }

    @Implementation
    protected synchronized long CreateAnnotation(long viewId, TnMapAnnotationParams params, long graphicId, long pickableId) {
        long id = ids.incrementAndGet();
        annotations.put(id, new Anno(viewId, params));
        return id;
    }

    @Implementation
    protected synchronized boolean RemoveAnnotation(long viewId, long annotationId) {
        return annotations.remove(annotationId) != null;
    }

    /** The one-argument forms take the annotation id, as their callers pass it. */
    @Implementation
    protected synchronized boolean EnableAnnotation(long annotationId) {
        return setFlags(annotationId, true, null);
    }

    @Implementation
    protected synchronized boolean DisableAnnotation(long annotationId) {
        return setFlags(annotationId, false, null);
    }

    @Implementation
    protected synchronized boolean HideAnnotation(long annotationId) {
        return setFlags(annotationId, null, true);
    }

    @Implementation
    protected synchronized boolean UnhideAnnotation(long annotationId) {
        return setFlags(annotationId, null, false);
    }

    private boolean setFlags(long annotationId, Boolean enabled, Boolean hidden) {
        Anno anno = annotations.get(annotationId);
        if (anno == null) {
            return false;
        }
        if (enabled != null) {
            anno.enabled = enabled;
        }
        if (hidden != null) {
            anno.hidden = hidden;
        }
        return true;
    }

    /** Places a 2D annotation at a screen point (its callers pass the annotation id first). */
    @Implementation
    protected synchronized boolean Reposition2DAnnotation(long annotationId, int refX, int refY, int tipX, int tipY) {
        Anno anno = annotations.get(annotationId);
        if (anno != null) {
            anno.screenPoint = new int[] {refX, refY};
        }
        return anno != null;
    }

    /**
     * Every enabled, unhidden annotation of the view on an enabled layer whose icon box holds the
     * point; the icon's pivot (icon x from the left, icon y from the bottom) sits on its place.
     */
    @Implementation
    protected synchronized AnnotationSearchResult[] GetNearest(long viewId, int pixelX, int pixelY, float pixelRadius) {
        View view = views.get(viewId);
        List<AnnotationSearchResult> found = new ArrayList<>();
        if (view != null) {
            for (Map.Entry<Long, Anno> entry : annotations.entrySet()) {
                Anno anno = entry.getValue();
                TnMapAnnotationParams p = anno.params;
                if (anno.view != viewId || !anno.enabled || anno.hidden || view.disabledLayers.contains(p.layer)) {
                    continue;
                }
                double[] point = anno.screenPoint != null
                        ? new double[] {anno.screenPoint[0], anno.screenPoint[1]}
                        : toScreen(view, p.degreeLatitude, p.degreeLongitude);
                double left = point[0] - p.icon_x;
                double top = point[1] + p.icon_y - p.icon_h;
                float insideX = (float) (pixelX - left);
                float insideY = (float) (pixelY - top);
                if (insideX >= -pixelRadius && insideX <= p.icon_w + pixelRadius
                        && insideY >= -pixelRadius && insideY <= p.icon_h + pixelRadius) {
                    found.add(new AnnotationSearchResult(0f, 0f, insideX, insideY, insideX / p.icon_w,
                            insideY / p.icon_h, p.layer, entry.getKey(),
                            new AnnotationSearchResult.LatLonPickable(p.degreeLatitude, p.degreeLongitude, entry.getKey())));
                }
            }
        }
        return found.toArray(new AnnotationSearchResult[0]);
    }

    // ~~~~ overlays and models ~~~~

    @Implementation
    protected synchronized String AddShapeModel(long viewId, String shapeJson) {
        long id = ids.incrementAndGet();
        shapes.put(id, shapeJson);
        return "{\"modelId\":" + id + ",\"canvasId\":" + viewId + "}";
    }

    @Implementation
    protected synchronized boolean RemoveShapeModel(long viewId, String overlayIdJson) {
        try {
            return shapes.remove(new JSONObject(overlayIdJson).getLong("modelId")) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected synchronized long AddModel(String modelName) {
        long id = ids.incrementAndGet();
        models.put(id, modelName);
        return id;
    }

    @Implementation
    protected synchronized long AddModel(byte[] data, int dataLength) {
        long id = ids.incrementAndGet();
        models.put(id, dataLength);
        return id;
    }

    @Implementation
    protected synchronized boolean RemoveModel(long modelId) {
        return models.remove(modelId) != null;
    }

    @Implementation
    protected synchronized long AddModelAnnotation(long viewId, int layerId, long modelId,
            double latitude, double longitude, double heightMeter) {
        if (!models.containsKey(modelId)) {
            return -1;
        }
        TnMapAnnotationParams params = new TnMapAnnotationParams().SetLatitudeLongitude(latitude, longitude, heightMeter);
        params.SetAnnotationLayer(layerId);
        long id = ids.incrementAndGet();
        annotations.put(id, new Anno(viewId, params));
        return id;
    }

    // ~~~~ snapshot ~~~~

    /** A w*h RGBA bitmap in the background colour of the configs loaded. */
    @Implementation
    protected synchronized TnBitmap GetBitmapSnapshot(int x, int y, int width, int height) {
        byte[] bytes = new byte[width * height * 4];
        for (int i = 0; i < bytes.length; i += 4) {
            bytes[i] = (byte) (background >> 16);
            bytes[i + 1] = (byte) (background >> 8);
            bytes[i + 2] = (byte) background;
            bytes[i + 3] = (byte) 0xFF;
        }
        return new TnBitmap(bytes, width, height, GLEngineJNI.eColorFormat_RGBA);
    }

    // ~~~~ what the engine holds, for those who look at it ~~~~

    public synchronized List<String> getConfigs() {
        return new ArrayList<>(configs);
    }

    public synchronized List<String> getShapes() {
        return new ArrayList<>(shapes.values());
    }

    public synchronized Map<Long, Anno> getAnnotations() {
        return new LinkedHashMap<>(annotations);
    }

    public synchronized View getView(long viewId) {
        return views.get(viewId);
    }

    public synchronized long getBuilds() {
        return builds;
    }
}
