package com.fenvovel.mapkit.sample;

import static com.fenvovel.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvovel.map.engine.CommonUtil;
import com.fenvovel.map.engine.GLMapSurfaceView.MapColor;
import com.fenvovel.mapkit.Annotation;
import com.fenvovel.mapkit.MapView;
import com.fenvovel.mapkit.MapViewEventListener.MapLoadStatus;
import com.fenvovel.stubs.ShadowGLEngineJNI;
import com.fenvovel.stubs.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of MapKitSample, driven as a person would, on the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MapKitSampleTest {

    /**
     * Per-test state set in launch; mapView is reassigned by tests whose actions replace the
     * activity's map view.
     */
    private ActivityController<MapKitSample> controller;
    private MapKitSample activity;
    private MapView mapView;
    private RecordingListener listener;

    /**
     * Started once for the whole class, so a test that stops it must start it again, as
     * launchWithoutTheServerToastsUnreachable does in its finally block.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MapKitSample.class).create();
        activity = controller.get();
        mapView = activity.findViewById(R.id.commonMapSurfaceView);
        listener = new RecordingListener(activity);
        mapView.setMapListener(listener);
        controller.start().resume().visible();
        awaitMap(mapView);
    }

    @After
    public void close() {
        // controller is null when lifecyclePausesResumesAndReleasesTheMap has already destroyed
        // the activity itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Clicks the view with that id, then drains the map's GL work so the caller's assertions see
     * what the click queued for the engine.
     */
    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        drainGL(mapView);
    }

    private ShadowGLEngineJNI.View engineView() {
        return engine(mapView).getView(viewId(mapView));
    }

    /**
     * Compares to 1e-4 degrees, about eleven metres of latitude.
     */
    private void assertCamera(double latitude, double longitude) {
        Location camera = mapView.getCameraLocation();
        assertEquals(latitude, camera.getLatitude(), 1e-4);
        assertEquals(longitude, camera.getLongitude(), 1e-4);
    }

    private void lookAt(double latitude, double longitude) throws InterruptedException {
        mapView.lookAt(place(latitude, longitude));
        drainGL(mapView);
    }

    private void awaitToast(String text) throws InterruptedException {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the activity's private list by reflection; renaming that field in MapKitSample breaks
     * these tests at run time, not at compile time.
     */
    private ArrayList<Annotation> entityAnnotations() {
        return ReflectionHelpers.getField(activity, "entityAnnotations");
    }

    /** Shows the route, which centres San Francisco, then searches the coffee places there. */
    private void searchPois() throws InterruptedException {
        click(R.id.showRoute);
        click(R.id.searchPoi);
        awaitToast("POI search result: 3 POIs found!");
    }

    /**
     * A touch at a point of the map view, sent as Android does: to the activity, at screen coordinates,
     * and recycled once dispatched.
     */
    private void touch(int action, float x, float y, long downTime, long eventTime) {
        // x and y are relative to the map view; its screen offset is added because the event goes
        // to the activity, which routes it down the view tree by screen position.
        int[] onScreen = new int[2];
        mapView.getLocationOnScreen(onScreen);
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x + onScreen[0], y + onScreen[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Event time equals down time, which serves every touch in these tests except the UPs of the
     * double tap.
     */
    private void touch(int action, float x, float y, long downTime) {
        touch(action, x, y, downTime, downTime);
    }

    @Test
    public void launchAuthenticatesAndBringsUpTheMap() throws Exception {
        awaitToast("Authentication fail!");
        await("Rendered", () -> listener.statuses.contains(MapLoadStatus.Rendered));
        assertEquals(MapLoadStatus.Created, listener.statuses.get(0));
        assertEquals(12f, mapView.getZoomLevel(), 1e-6);
        assertCamera(0, 0);
        assertTrue(engine(mapView).getConfigs().containsAll(
                java.util.Arrays.asList("config_default.json", "config_map_view.json", "config_day.json")));
    }

    @Test
    public void launchWithoutTheServerToastsUnreachable() throws Exception {
        // The first launch's toast is awaited before the server stops, so only the second launch
        // meets a closed server; toasts are reset so the await cannot match an older one.
        awaitToast("Authentication fail!");
        StandInServer.stop();
        try {
            ShadowToast.reset();
            // setup runs create, start, postCreate, resume and visible in one call.
            ActivityController<MapKitSample> second = Robolectric.buildActivity(MapKitSample.class).setup();
            awaitToast("Server unreachable!");
            second.pause().stop().destroy();
        } finally {
            // Restarted even if the await fails, because the server is started only once per
            // class.
            StandInServer.start();
        }
    }

    @Test
    public void zoomButtonsStepTheZoomLevel() throws Exception {
        // One level per click: 12 up to 13, then two steps down to 11.
        click(R.id.zoomIn);
        assertEquals(13f, mapView.getZoomLevel(), 1e-6);
        click(R.id.zoomOut);
        click(R.id.zoomOut);
        assertEquals(11f, mapView.getZoomLevel(), 1e-6);
    }

    @Test
    public void toRegionGoesToTheRegionsDefaultPlace() throws Exception {
        // From the launch region, na, this goes to zoom 7 at San Francisco's coordinates and
        // toasts the region name.
        click(R.id.toRegion);
        assertEquals(7f, mapView.getZoomLevel(), 1e-6);
        assertCamera(37.77493, -122.41942);
        awaitToast("Region switch to na");
    }

    @Test
    public void regionSpinnerReinitsTheLayoutForTheRegion() throws Exception {
        Spinner spinner = activity.findViewById(R.id.regionSpinner);
        // Index 3 is kor-production. Choosing it gives the activity a new map view, so the test
        // waits for a different object, stores it and waits for its map.
        spinner.setSelection(3);
        await("a new map view", () -> activity.findViewById(R.id.commonMapSurfaceView) != mapView);
        mapView = activity.findViewById(R.id.commonMapSurfaceView);
        awaitMap(mapView);
        assertEquals(CommonUtil.KR, CommonUtil.region4FontPath);
        // The spinner is fetched again from the activity, so the check reads the one now on
        // screen.
        assertEquals("kor-production", ((Spinner) activity.findViewById(R.id.regionSpinner)).getSelectedItem());

        click(R.id.toRegion);
        // toRegion now goes to the Korean region's default place instead of San Francisco.
        assertCamera(37.56654, 126.97797);
    }

    @Test
    public void routeToggleAddsAndRemovesThePolyline() throws Exception {
        click(R.id.showRoute);
        assertEquals(1, engine(mapView).getShapes().size());
        assertTrue(engine(mapView).getShapes().get(0).contains("\"lat\":37.77601"));
        assertNotNull(ReflectionHelpers.getField(activity, "overlayId"));
        assertCamera(37.77139, -122.42401);

        click(R.id.showRoute);
        assertTrue(engine(mapView).getShapes().isEmpty());
    }

    @Test
    public void poiToggleAddsAnAnnotationPerPlaceFoundAndRemovesThem() throws Exception {
        searchPois();
        assertEquals(3, mapView.getAnnotations().size());
        assertEquals("Hayes Valley Espresso", mapView.getAnnotations().get(1).getPopupText());

        // Toggling again must empty both the map view's annotations and the activity's own list,
        // keeping the two in step.
        click(R.id.searchPoi);
        assertTrue(mapView.getAnnotations().isEmpty());
        assertTrue(entityAnnotations().isEmpty());
    }

    @Test
    public void poiResponsesWithoutResultsOrAddressesAddNoMoreAndToastNothing() throws Exception {
        ShadowToast.reset();
        // parseSearchResponse is private and is called by reflection on the test thread; a
        // response without a results array must add nothing and must not throw.
        ReflectionHelpers.callInstanceMethod(activity, "parseSearchResponse",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"status\":\"ok\"}"));
        // Two places: one whose address carries geo_coordinates, and one with no address at all;
        // only the first may become an annotation.
        String oneGoodOneWithoutAddress = "{\"results\":[{\"place\":{\"name\":\"A\",\"address\":"
                + "[{\"geo_coordinates\":{\"latitude\":1,\"longitude\":2}}]}},{\"place\":{\"name\":\"B\"}}]}";
        ReflectionHelpers.callInstanceMethod(activity, "parseSearchResponse",
                ReflectionHelpers.ClassParameter.from(String.class, oneGoodOneWithoutAddress));
        // Idling the main looper runs whatever the parsing posted to the UI thread before the
        // counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, entityAnnotations().size());
        // Zero because of the reset above: neither response may show any toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void vehicleToggleShowsAndFollowsTheCar() throws Exception {
        click(R.id.vehicleSwitch);
        long id = ReflectionHelpers.getField(activity, "vehicleAnnotationID");
        assertNotEquals(-1, id);
        assertEquals(id, mapView.getSpriteVehicleAnnotationId());
        assertEquals(2, engineView().interactionMode);
        assertEquals(2, engineView().renderMode);

        click(R.id.vehicleSwitch);
        assertTrue(mapView.getAnnotations().isEmpty());
        // Switching off removes the annotation from the engine as well as from the map view's
        // list.
        assertFalse(engine(mapView).getAnnotations().containsKey(id));
        assertEquals(1, engineView().interactionMode);
        assertEquals(4, engineView().renderMode);

        // Switch on, replace the map view by remove and add, then toggle on the new view: it must
        // still end with a vehicle annotation id set.
        click(R.id.vehicleSwitch);
        activity.findViewById(R.id.removeMapView).performClick();
        activity.findViewById(R.id.addMapView).performClick();
        mapView = activity.findViewById(R.id.commonMapSurfaceView);
        awaitMap(mapView);
        click(R.id.vehicleSwitch);
        assertNotEquals(-1, mapView.getSpriteVehicleAnnotationId());
    }

    @Test
    public void gpsFixesWithABearingMoveTheFollowedVehicle() throws Exception {
        click(R.id.vehicleSwitch);
        // A fix without a bearing leaves the camera at 0,0; setBearing also sets hasBearing, and
        // after that the followed camera moves to the fix.
        Location fix = place(37.5, -122.2);
        activity.onLocationChanged(fix);
        drainGL(mapView);
        assertCamera(0, 0);

        fix.setBearing(90f);
        activity.onLocationChanged(fix);
        drainGL(mapView);
        assertCamera(37.5, -122.2);
    }

    @Test
    public void visibilityToggleHidesAndShowsTheMapAndItsPopup() throws Exception {
        // Looks at the fixed place addUserAnnotation uses, so the annotation and its popup are on
        // screen.
        lookAt(37.3739, -121.9990);
        click(R.id.addUserAnnotation);
        click(R.id.activatePopup);
        // activatePopup adds the popup as the frame's third child.
        TextView popup = (TextView) ((ViewGroup) activity.findViewById(R.id.frameLayout)).getChildAt(2);

        click(R.id.visibility);
        assertEquals(View.GONE, mapView.getVisibility());
        assertEquals(View.GONE, popup.getVisibility());
        click(R.id.visibility);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    @Test
    public void dayNightToggleSwitchesTheMapColour() throws Exception {
        click(R.id.dayNightSwitch);
        assertEquals(MapColor.night, mapView.getMapColor());
        assertTrue(mapView.isNightMode());
        // A 2x2 snapshot is 2*2*4 = 16 RGBA bytes; bytes 12 to 15 are the fourth pixel, in the
        // night config's background colour with alpha 0xFF.
        byte[] night = mapView.getSnapShot(0, 0, 2, 2);
        assertEquals(16, night.length);
        assertArrayEquals(new byte[] {0x1B, 0x25, 0x33, (byte) 0xFF}, java.util.Arrays.copyOfRange(night, 12, 16));

        click(R.id.dayNightSwitch);
        assertFalse(mapView.isNightMode());
        // Back in day mode, the first byte, the red of the day background, is 0xF2.
        assertEquals((byte) 0xF2, mapView.getSnapShot(0, 0, 1, 1)[0]);
    }

    @Test
    public void poiButtonsFitTheCameraAndToastASuitableZoom() throws Exception {
        searchPois();
        // Looking away first ensures the camera is moved by the button and not already there.
        lookAt(0, 0);
        click(R.id.lookAtPoi);
        Location camera = mapView.getCameraLocation();
        assertEquals((37.7599 + 37.7955) / 2, camera.getLatitude(), 1e-3);
        assertEquals((-122.4241 + -122.3937) / 2, camera.getLongitude(), 1e-3);
        assertTrue(mapView.getZoomLevel() > 12);

        click(R.id.suitableZoom);
        // The third place's zoom among all of them must fall between 12 and the fitted zoom, and
        // the toast prints that same float.
        float zoom = mapView.calculateZoom(entityAnnotations(), entityAnnotations().get(2));
        assertTrue(zoom > 12 && zoom < mapView.getZoomLevel());
        assertEquals("Suitable POI's zoom: " + zoom, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void poiLayerToggleStopsAndRestartsTapsOnUserAnnotations() throws Exception {
        lookAt(37.3739, -121.9990);
        click(R.id.addUserAnnotation);
        int x = mapView.getWidth() / 2;
        int y = mapView.getHeight() / 2;
        assertEquals(1, engineOf(mapView).GetNearest(viewId(mapView), x, y, 0).length);

        click(R.id.POILayerController);
        assertEquals(0, engineOf(mapView).GetNearest(viewId(mapView), x, y, 0).length);
        click(R.id.POILayerController);
        assertEquals(1, engineOf(mapView).GetNearest(viewId(mapView), x, y, 0).length);
    }

    @Test
    public void poiDisplayToggleHidesAndShowsTheLatestUserAnnotation() throws Exception {
        activity.setAddAnnotation(MapKitSample.AnnotationSource.UserDefined, place(37.1, -122.1), "");
        activity.setAddAnnotation(MapKitSample.AnnotationSource.UserDefined, place(37.2, -122.2), "");
        // Index 1 is taken as the later of the two added annotations.
        long latest = mapView.getAnnotations().get(1).getAnnotationId();
        long first = mapView.getAnnotations().get(0).getAnnotationId();

        click(R.id.POIDisplayController);
        assertTrue(engine(mapView).getAnnotations().get(latest).hidden);
        assertFalse(engine(mapView).getAnnotations().get(first).hidden);
        click(R.id.POIDisplayController);
        assertFalse(engine(mapView).getAnnotations().get(latest).hidden);
    }

    @Test
    public void loadUserConfigurationsLoadsUserTestJson() throws Exception {
        click(R.id.loadUserConfigurations);
        assertTrue(engine(mapView).getConfigs().contains("user_test.json"));
    }

    @Test
    public void removeAndAddMapViewTakeTheViewOutAndBackOnce() throws Exception {
        activity.findViewById(R.id.removeMapView).performClick();
        // With the view removed, nothing answers to its id. The first add puts a view back, and a
        // second add keeps that same object, so add does nothing while a view is present.
        assertNull(activity.findViewById(R.id.commonMapSurfaceView));
        assertTrue(activity.findViewById(R.id.addMapView).performClick());
        MapView added = activity.findViewById(R.id.commonMapSurfaceView);
        assertNotNull(added);
        assertTrue(activity.findViewById(R.id.addMapView).performClick());
        assertSame(added, activity.findViewById(R.id.commonMapSurfaceView));
    }

    @Test
    public void addAndRemoveUserAnnotationButtons() throws Exception {
        click(R.id.addUserAnnotation);
        click(R.id.addUserAnnotation);
        // Two clicks still leave one annotation, at the fixed place and numbered 1 in its popup
        // text.
        assertEquals(1, mapView.getAnnotations().size());
        Annotation added = mapView.getAnnotations().get(0);
        assertEquals(37.3739, added.getLocation().getLatitude(), 1e-9);
        assertEquals(-121.9990, added.getLocation().getLongitude(), 1e-9);
        assertTrue(added.getPopupText().startsWith("User Annotation 1: "));

        click(R.id.removeUserAnnotation);
        assertTrue(mapView.getAnnotations().isEmpty());
        assertTrue(engine(mapView).getAnnotations().values().stream().noneMatch(a -> a.params.layer == 32));
    }

    @Test
    public void activateAndRemovePopupOverTheUserAnnotation() throws Exception {
        lookAt(37.3739, -121.9990);
        click(R.id.addUserAnnotation);
        ViewGroup frame = activity.findViewById(R.id.frameLayout);
        click(R.id.activatePopup);
        // The forced popup becomes the frame's third child, and removePopup takes it out again.
        assertEquals(3, frame.getChildCount());
        TextView popup = (TextView) frame.getChildAt(2);
        assertEquals("Forced popup", popup.getText().toString());

        click(R.id.removePopup);
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void optionsMenuTogglesTheTrafficLayers() throws Exception {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_traffic_flow));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_traffic_incidents));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_traffic_cameras));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_speed_traps));
        drainGL(mapView);
        // After each item is clicked once, bool 12 is false and layers 2, 3 and 4 are disabled;
        // clicking flow and cameras again brings 12 back to true and re-enables 3, while 4 stays
        // disabled.
        assertFalse(engineView().bools.get(12));
        assertTrue(engineView().disabledLayers.containsAll(java.util.Arrays.asList(2, 3, 4)));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_traffic_flow));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_traffic_cameras));
        drainGL(mapView);
        assertTrue(engineView().bools.get(12));
        assertFalse(engineView().disabledLayers.contains(3));
        assertTrue(engineView().disabledLayers.contains(4));
    }

    @Test
    public void longPressAddsAUserAnnotationWherePressed() throws Exception {
        lookAt(37.3739, -121.9990);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 250, 100, down);
        // Advancing the main looper by a second passes the platform's long-press timeout while the
        // finger is still down, so the press counts as long before the UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drainGL(mapView);
        touch(MotionEvent.ACTION_UP, 250, 100, down);
        drainGL(mapView);

        assertEquals(1, mapView.getAnnotations().size());
        // The annotation must land on exactly the place under the pressed point, to 1e-9.
        Location pressed = mapView.getLocationForScreenPoint(new android.graphics.Point(250, 100));
        assertEquals(pressed.getLatitude(), mapView.getAnnotations().get(0).getLocation().getLatitude(), 1e-9);
        assertEquals(pressed.getLongitude(), mapView.getAnnotations().get(0).getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void tapOnAnAnnotationToastsItsPopupText() throws Exception {
        lookAt(37.3739, -121.9990);
        click(R.id.addUserAnnotation);
        // A long frame holds the GL thread while the tap and a next one elsewhere come in.
        CountDownLatch frame = new CountDownLatch(1);
        mapView.queueEvent(() -> {
            try {
                frame.await();
            } catch (InterruptedException e) {
            }
        });
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, mapView.getWidth() / 2f, mapView.getHeight() / 2f, down);
        touch(MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, down);
        touch(MotionEvent.ACTION_DOWN, 10, 10, down + 100);
        touch(MotionEvent.ACTION_UP, 10, 10, down + 100);
        frame.countDown();
        // The toast must still name the first tap's annotation, though a tap on empty map at 10,10
        // arrived before the held frame ended.
        await("the popup text toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("User Annotation 1: "));
    }

    @Test
    public void dragPansPinchZoomsAndDoubleTapZoomsInOnThePoint() throws Exception {
        Location before = mapView.getCameraLocation();
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 200, 200, down);
        touch(MotionEvent.ACTION_MOVE, 250, 200, down);
        touch(MotionEvent.ACTION_UP, 250, 200, down);
        drainGL(mapView);
        assertTrue(mapView.getCameraLocation().getLongitude() < before.getLongitude());
        assertEquals(before.getLatitude(), mapView.getCameraLocation().getLatitude(), 1e-9);

        // Pointer index 1 shifted into the action, which POINTER_DOWN and POINTER_UP need to name
        // the second finger.
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pinch(mapView, MotionEvent.ACTION_DOWN, 100, down + 500);
        pinch(mapView, MotionEvent.ACTION_POINTER_DOWN | secondFinger, 100, down + 500);
        pinch(mapView, MotionEvent.ACTION_MOVE, 200, down + 500);
        pinch(mapView, MotionEvent.ACTION_POINTER_UP | secondFinger, 200, down + 500);
        pinch(mapView, MotionEvent.ACTION_UP, 200, down + 500);
        drainGL(mapView);
        assertEquals(13f, mapView.getZoomLevel(), 1e-4);

        // The tapped place is read before the double tap, whose zoom redraws the map around it.
        Location tapped = mapView.getLocationForScreenPoint(new android.graphics.Point(250, 150));
        touch(MotionEvent.ACTION_DOWN, 250, 150, down + 1000);
        touch(MotionEvent.ACTION_UP, 250, 150, down + 1000, down + 1050);
        // The second tap starts 100 ms after the first ends and 150 ms after it began, within the
        // platform's double-tap timeout.
        touch(MotionEvent.ACTION_DOWN, 250, 150, down + 1150);
        touch(MotionEvent.ACTION_UP, 250, 150, down + 1150, down + 1200);
        drainGL(mapView);
        assertEquals(14f, mapView.getZoomLevel(), 1e-4);
        // One more zoom level, 13 to 14, and the tapped place becomes the camera centre.
        assertCamera(tapped.getLatitude(), tapped.getLongitude());
    }

    @Test
    public void lifecyclePausesResumesAndReleasesTheMap() throws Exception {
        controller.pause();
        // The first sleep lets a build already under way finish; builds must then stay flat for
        // 500 ms while paused and rise again after resume.
        Thread.sleep(300);
        long builds = engine(mapView).getBuilds();
        Thread.sleep(500);
        assertEquals(builds, engine(mapView).getBuilds());
        controller.resume();
        await("building again", () -> engine(mapView).getBuilds() > builds);

        // Back moves the task to the back instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One location listener while running; destroy must unregister it, and clearing controller
        // keeps close from destroying a second time.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
