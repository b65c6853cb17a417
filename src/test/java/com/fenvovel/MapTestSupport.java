package com.fenvovel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import android.location.Location;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.mapkit.Annotation;
import com.fenvovel.mapkit.MapViewEventListener;
import com.fenvovel.mapkit.Popup;
import com.fenvovel.stubs.ShadowGLEngineJNI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** Bounded waits on the GL stand-in thread and the main looper, and a look at the engine. */
public final class MapTestSupport {

    private MapTestSupport() {
    }

    /** Waits until what was queued on the view's GL thread so far has run, then idles the main looper. */
    public static void drainGL(GLSurfaceView view) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue("GL thread stuck", done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static Object delegate(GLSurfaceView view) {
        return ReflectionHelpers.getField(view, "mapEngineDelegate");
    }

    public static GLEngineJNI engineOf(GLSurfaceView view) {
        return ReflectionHelpers.callInstanceMethod(delegate(view), "getEngine");
    }

    public static ShadowGLEngineJNI engine(GLSurfaceView view) {
        return Shadow.extract(engineOf(view));
    }

    public static long viewId(GLSurfaceView view) {
        return ReflectionHelpers.getField(delegate(view), "viewId");
    }

    /** Waits until the view's engine has made its map view. */
    public static void awaitMap(GLSurfaceView view) throws InterruptedException {
        await("the map view", () -> engineOf(view) != null && viewId(view) != 0);
        drainGL(view);
    }

    public static Location place(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Fingers on a view, around (200, 200) at the given distance apart, sent to its activity at screen
     * coordinates: the first finger alone for a DOWN or an UP, both for the other actions.
     */
    public static void pinch(GLSurfaceView view, int action, float distance, long downTime) {
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        int[] onScreen = new int[2];
        view.getLocationOnScreen(onScreen);
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = onScreen[0] + 200 + (i == 0 ? -distance / 2 : distance / 2);
            points[i].y = onScreen[1] + 200;
        }
        ((Activity) view.getContext()).dispatchTouchEvent(
                MotionEvent.obtain(downTime, downTime, action, count, fingers, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Hears the map's load and connectivity states and hands every call on to the app's listener. */
    public static class RecordingListener implements MapViewEventListener {
        public final List<MapLoadStatus> statuses = new CopyOnWriteArrayList<>();
        public final List<ConnectivityStatus> connectivity = new CopyOnWriteArrayList<>();
        private final MapViewEventListener app;

        public RecordingListener(MapViewEventListener app) {
            this.app = app;
        }

        @Override
        public void mapLoadStatusChanged(MapLoadStatus status) {
            statuses.add(status);
            app.mapLoadStatusChanged(status);
        }

        @Override
        public Popup trafficIncidentTappedAtCrossStreet(String street, String crossStreet) {
            return app.trafficIncidentTappedAtCrossStreet(street, crossStreet);
        }

        @Override
        public Popup annotationWasTapped(Annotation annotation) {
            return app.annotationWasTapped(annotation);
        }

        @Override
        public boolean mapWasTappedAtLocation(Location location, boolean isLongPress) {
            return app.mapWasTappedAtLocation(location, isLongPress);
        }

        @Override
        public void connectivityStatusChanged(ConnectivityStatus status) {
            connectivity.add(status);
            if (app != null) {
                app.connectivityStatusChanged(status);
            }
        }

        @Override
        public void mapDidZoom(float zoomLevel) {
            app.mapDidZoom(zoomLevel);
        }

        @Override
        public void mapIsPanning() {
            app.mapIsPanning();
        }

        @Override
        public void mapIsZooming() {
            app.mapIsZooming();
        }
    }
}
