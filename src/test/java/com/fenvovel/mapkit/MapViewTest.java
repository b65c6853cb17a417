package com.fenvovel.mapkit;

import static com.fenvovel.MapTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.view.MotionEvent;

import com.fenvovel.app.android.jni.TnMapClientSupportJNI;
import com.fenvovel.map.engine.CommonUtil;
import com.fenvovel.mapkit.sample.R;
import com.fenvovel.stubs.ShadowGLEngineJNI;
import com.fenvovel.stubs.ShadowTnMapClientSupportJNI;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** MapView's calls that MapKitSample does not make, from an app of its own. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /**
     * The controller is kept so that close can take the activity through pause, stop and destroy.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private MapView mapView;

    @Before
    public void showMap() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        mapView = showNewMap();
    }

    /**
     * awaitMap returns only once the delegate has an engine and a nonzero view id and the GL queue
     * has drained. The returned view is ready for calls.
     */
    private MapView showNewMap() throws InterruptedException {
        MapView view = new MapView(activity);
        activity.setContentView(view);
        awaitMap(view);
        return view;
    }

    @After
    public void close() {
        AuthenticationTask.copyrightNotice = "";
        AuthenticationTask.connStatus = null;
        controller.pause().stop().destroy();
    }

    /**
     * The engine shadow keeps one record per view id, and this picks the record for the current
     * mapView.
     */
    private ShadowGLEngineJNI.View engineView() {
        return engine(mapView).getView(viewId(mapView));
    }

    private ShadowGLEngineJNI.Anno engineAnnotation(String style) {
        return engine(mapView).getAnnotations().values().stream()
                .filter(a -> style.equals(a.params.style)).findFirst().orElse(null);
    }

    @Test
    public void nightAndRasterModesReachTheEngine() throws Exception {
        // Night mode reaches the engine through the GL queue, so the drain must come before the
        // snapshot. The test expects 0x1B as the first pixel byte.
        mapView.setNightMode(true);
        drainGL(mapView);
        assertTrue(mapView.isNightMode());
        assertEquals(0x1B, mapView.getSnapShot(0, 0, 1, 1)[0]);

        // The engine is expected to record raster type 0 for SATELLITE, 5 for TERRAIN_RASTER_ROAD
        // and 7 for NONE.
        mapView.setRasterMode(MapView.RasterMode.SATELLITE);
        drainGL(mapView);
        assertEquals(0, engineView().rasterType);
        mapView.setRasterMode(MapView.RasterMode.TERRAIN_RASTER_ROAD);
        drainGL(mapView);
        assertEquals(5, engineView().rasterType);
        mapView.setRasterMode(MapView.RasterMode.NONE);
        drainGL(mapView);
        assertEquals(7, engineView().rasterType);
    }

    @Test
    public void middleEastRegionLayersItsFontConfigOnTheColour() throws Exception {
        // With the Middle East font path set, night mode must load config_night.json and then
        // config_mea_font.json as the last two configs, so the font config goes on after the
        // colour config. The finally block restores the empty path for later tests.
        CommonUtil.region4FontPath = CommonUtil.ME;
        try {
            mapView.setNightMode(true);
            drainGL(mapView);
            java.util.List<String> configs = engine(mapView).getConfigs();
            assertEquals(Arrays.asList("config_night.json", "config_mea_font.json"),
                    configs.subList(configs.size() - 2, configs.size()));
        } finally {
            CommonUtil.region4FontPath = "";
        }
    }

    @Test
    public void lookAtARegionFitsItOnTheScreen() throws Exception {
        // The arguments are the north-west and then the south-east corner. After fitting, the
        // screen corners lie at or beyond them within 1e-6 degrees, and the camera sits at the mid
        // longitude: (-122.5 + -122.3)/2 = -122.4.
        mapView.lookAt(37.8, -122.5, 37.7, -122.3);
        drainGL(mapView);
        Location topLeft = mapView.getLocationForScreenPoint(new Point(0, 0));
        Location bottomRight = mapView.getLocationForScreenPoint(new Point(mapView.getWidth(), mapView.getHeight()));
        assertTrue(topLeft.getLatitude() >= 37.8 - 1e-6 && topLeft.getLongitude() <= -122.5 + 1e-6);
        assertTrue(bottomRight.getLatitude() <= 37.7 + 1e-6 && bottomRight.getLongitude() >= -122.3 - 1e-6);
        assertEquals(-122.4, mapView.getCameraLocation().getLongitude(), 1e-9);
    }

    @Test
    public void updateAnnotationLocationMovesTheAnnotation() throws Exception {
        Annotation annotation = new Annotation(activity, R.drawable.group, place(1, 2));
        mapView.addAnnotation(annotation);
        annotation.setLocation(place(3, 4));
        // After setLocation, updateAnnotationLocation moves the engine annotation under the same
        // id rather than adding a second one.
        mapView.updateAnnotationLocation(annotation);
        drainGL(mapView);
        assertEquals(1, mapView.getAnnotations().size());
        ShadowGLEngineJNI.Anno moved = engine(mapView).getAnnotations().get(annotation.getAnnotationId());
        assertEquals(3, moved.params.degreeLatitude, 1e-9);
        assertEquals(4, moved.params.degreeLongitude, 1e-9);
    }

    @Test
    public void vehicleDisplayAnd3DModel() throws Exception {
        // Turning the vehicle display off shows up as engine flag 0 becoming false.
        mapView.setDisplayVehicle(false);
        drainGL(mapView);
        assertFalse(engineView().bools.get(0));

        // setVehicle3D returns a positive id. Setting a second model removes the first from the
        // engine and makes the second the current model id.
        long first = mapView.setVehicle3D("car.obj");
        assertTrue(first > 0);
        long second = mapView.setVehicle3D("truck.obj");
        assertEquals(second, mapView.getModelVehicleAnnotationId());
        assertFalse(engine(mapView).getAnnotations().containsKey(first));
        assertTrue(engine(mapView).getAnnotations().containsKey(second));
    }

    @Test
    public void overlaysAndAllAnnotationsComeAndGo() throws Exception {
        Polygon polygon = new Polygon();
        polygon.setPath(new ArrayList<>(Arrays.asList(place(1, 1), place(1, 2), place(2, 2))));
        polygon.setAttribute(new ShapeAttribute());
        Overlay overlay = new Overlay();
        overlay.addShape(polygon);
        // addOverLay hands the overlay JSON to the engine without a GL drain, with a Polygon as
        // type 0. removeOverLay with the returned id clears it.
        OverlayId id = mapView.addOverLay(overlay);
        assertTrue(engine(mapView).getShapes().get(0).contains("\"type\":0"));
        mapView.removeOverLay(id);
        assertTrue(engine(mapView).getShapes().isEmpty());

        mapView.addAnnotation(new Annotation(activity, R.drawable.group, place(1, 2)));
        mapView.addAnnotation(new Annotation(activity, R.drawable.group, place(3, 4)));
        // removeAllAnnotation clears the app's annotations only. One engine annotation remains,
        // placed by the view itself.
        mapView.removeAllAnnotation();
        drainGL(mapView);
        assertTrue(mapView.getAnnotations().isEmpty());
        assertEquals(1, engine(mapView).getAnnotations().size()); // the copyright logo
    }

    @Test
    public void touchModeIsSentWhenTwoFingersBegin() throws Exception {
        // The mode is stored at once but reaches the engine when a second finger lands. That takes
        // a one-finger DOWN, then a POINTER_DOWN with pointer index 1 shifted into the action. The
        // engine records 7 for this mode.
        mapView.setTouchMode(MapView.TouchMode.PAN_AND_ZOOM_AND_ROTATE);
        assertEquals(MapView.TouchMode.PAN_AND_ZOOM_AND_ROTATE, mapView.getTouchMode());
        pinch(mapView, MotionEvent.ACTION_DOWN, 100, 0);
        pinch(mapView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0);
        drainGL(mapView);
        assertEquals(7, engineView().multiTouchMode);
    }

    @Test
    public void metricUnitsAreTheInverseOfEngineFlag4() throws Exception {
        // Engine flag 4 is the inverse of getUseMetricUnits, and both changes show without
        // draining the GL thread.
        mapView.setUseMetricUnits(true);
        assertTrue(mapView.getUseMetricUnits());
        assertFalse(engineView().bools.get(4));
        mapView.setUseMetricUnits(false);
        assertFalse(mapView.getUseMetricUnits());
        assertTrue(engineView().bools.get(4));
    }

    @Test
    public void copyrightNoticeAndLogoArePlacedAndMoved() throws Exception {
        int height = mapView.getHeight();
        assertArrayEquals(new int[] {24, height - 24 - 32}, engineAnnotation("2d_annotations.fenvovel_copyright").screenPoint);
        assertNull(engineAnnotation("2d_annotations.copyright"));

        // The notice is read when a map is made, so a new MapView is shown after setting it. The
        // notice lands 160 pixels from the right edge and 20 above the bottom.
        AuthenticationTask.copyrightNotice = "(c) Test";
        mapView = showNewMap();
        ShadowGLEngineJNI.Anno notice = engineAnnotation("2d_annotations.copyright");
        assertEquals("(c) Test", notice.params.text);
        assertArrayEquals(new int[] {mapView.getWidth() - 160, mapView.getHeight() - 20}, notice.screenPoint);

        // showCopyRight moves the same engine annotation, so the reference captured earlier sees
        // the new point.
        mapView.showCopyRight(5, 6, 100, 20);
        drainGL(mapView);
        assertArrayEquals(new int[] {5, 6}, notice.screenPoint);
    }

    @Test
    public void copyrightNoticeComesOnTheFrameAfterAuthentication() throws Exception {
        // Setting the text alone adds nothing. Once connStatus becomes Authenticated the view adds
        // the notice on a later frame, so await keeps idling until it appears.
        AuthenticationTask.copyrightNotice = "(c) Later";
        drainGL(mapView);
        assertNull(engineAnnotation("2d_annotations.copyright"));
        AuthenticationTask.connStatus = MapViewEventListener.ConnectivityStatus.Authenticated;
        await("the notice", () -> engineAnnotation("2d_annotations.copyright") != null);
        assertEquals("(c) Later", engineAnnotation("2d_annotations.copyright").params.text);
    }

    @Test
    public void annotationLayersAreTrackedAndSwitched() throws Exception {
        // With nothing enabled, unusedAnnotationLayer returns NoLayer. Enabling NoLayer and
        // TilePoiLayer moves it on to PoiLayer.
        assertEquals(Annotation.AnnotationLayer.NoLayer, mapView.unusedAnnotationLayer());
        ArrayList<Annotation.AnnotationLayer> layers = new ArrayList<>(Arrays.asList(
                Annotation.AnnotationLayer.NoLayer, Annotation.AnnotationLayer.TilePoiLayer));
        mapView.enableAnnotationLayers(layers);
        assertEquals(Annotation.AnnotationLayer.PoiLayer, mapView.unusedAnnotationLayer());

        // NoLayer and TilePoiLayer reach the engine as -1 and 0. Disabling all layers adds every
        // other listed code.
        mapView.disableAnnotationLayers(layers);
        assertTrue(engineView().disabledLayers.containsAll(Arrays.asList(-1, 0)));
        assertEquals(Annotation.AnnotationLayer.NoLayer, mapView.unusedAnnotationLayer());
        mapView.disableAllAnnotationLayers();
        assertTrue(engineView().disabledLayers.containsAll(Arrays.asList(-1, 0, 1, 2, 3, 4, 5, 6, 32, 37, 42)));
    }

    @Test
    public void configurationsLoadByNameWithThePrefix() throws Exception {
        // loadConfigurations passes the names to the engine unchanged.
        mapView.loadConfigurations(new ArrayList<>(Arrays.asList("config_night.json", "user_test.json")));
        assertTrue(engine(mapView).getConfigs().containsAll(Arrays.asList("config_night.json", "user_test.json")));

        // With prefix "tv", loadConfigurationForTvOut("config_day.json") loads
        // tv/config_day_auto.json from the config folder. The snapshot's first byte then matches
        // the background value written here.
        File tvConfig = new File(AssetsHelper.getConfigPath(activity), "tv/config_day_auto.json");
        tvConfig.getParentFile().mkdirs();
        Files.write(tvConfig.toPath(), "{\"background\": \"#102030\"}".getBytes());
        mapView.setViewConfigPrefix("tv");
        mapView.loadConfigurationForTvOut("config_day.json");
        assertTrue(engine(mapView).getConfigs().contains("tv/config_day_auto.json"));
        assertEquals(0x10, mapView.getSnapShot(0, 0, 1, 1)[0]);
    }

    @Test
    public void serverUrlsReachTheClientSupportOnTheNextFrame() throws Exception {
        // setServerUrl is static, and the URLs reach the client support on a later frame. The test
        // waits for the traffic properties, then expects the other three values to be set as well.
        MapView.setServerUrl("https://tiles.example/v", "key=1", "https://traffic.example/t", "key=2");
        TnMapClientSupportJNI support = engineOf(mapView).GetClientSupport();
        ShadowTnMapClientSupportJNI shadow = Shadow.extract(support);
        await("the URLs", () -> "key=2".equals(shadow.trafficUrlProperties));
        assertEquals("https://tiles.example/v", shadow.vectorUrl);
        assertEquals("key=1", shadow.vectorUrlProperties);
        assertEquals("https://traffic.example/t", shadow.trafficUrl);
    }

    @Test
    public void calculateZoomWithoutAnnotationsGivesTheDefault() {
        // With an empty or null annotation list, calculateZoom gives the default 16 and accepts a
        // null second argument.
        assertEquals(16f, mapView.calculateZoom(new ArrayList<>(), null), 1e-6);
        assertEquals(16f, mapView.calculateZoom(null, null), 1e-6);
    }
}
