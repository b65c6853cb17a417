package com.fenvovel.mapkit.sample;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvovel.MapTestSupport;
import com.fenvovel.mapkit.MapView;
import com.fenvovel.mapkit.MapViewEventListener;
import com.fenvovel.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: MapKitSample on Robolectric as its host, with the stand-ins of stubs/. It prints what
 * a person would see. It asserts nothing and is left out of the plain test run:
 * mvn -q test -Dtest=MapKitSampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class MapKitSampleStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        ActivityController<MapKitSample> controller = Robolectric.buildActivity(MapKitSample.class).create();
        MapKitSample activity = controller.get();
        MapView mapView = activity.findViewById(R.id.commonMapSurfaceView);
        MapTestSupport.RecordingListener listener = new MapTestSupport.RecordingListener(activity);
        mapView.setMapListener(listener);
        controller.start().resume().visible();

        MapTestSupport.await("the map drawn", () -> listener.statuses.contains(MapViewEventListener.MapLoadStatus.Rendered));
        MapTestSupport.await("the launch toast", () -> ShadowToast.shownToastCount() > 0);

        System.out.println("== " + activity.getTitle() + " ==");
        System.out.println("map listener heard: " + listener.statuses);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        printControls(activity.findViewById(R.id.frameLayout), "");

        Location camera = mapView.getCameraLocation();
        System.out.println("map view: " + mapView.getWidth() + "x" + mapView.getHeight()
                + ", camera " + camera.getLatitude() + "," + camera.getLongitude()
                + ", zoom " + mapView.getZoomLevel()
                + ", colour " + mapView.getMapColor()
                + ", annotations " + mapView.getAnnotations().size());
        controller.pause().stop().destroy();
    }

    /**
     * Prints one line per view, depth first, each level indented two spaces more; a view without
     * an id prints none, and one that is INVISIBLE or GONE is marked hidden.
     */
    private static void printControls(View view, String indent) {
        String words = "";
        // CompoundButton is tested before TextView because it is a TextView subclass; in the other
        // order a toggle would print only its text and lose its on/off state.
        if (view instanceof CompoundButton) {
            CompoundButton toggle = (CompoundButton) view;
            words = " \"" + toggle.getText() + "\" " + (toggle.isChecked() ? "on" : "off");
        } else if (view instanceof TextView) {
            words = " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof Spinner) {
            words = " \"" + ((Spinner) view).getSelectedItem() + "\"";
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + words
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        // A Spinner is also a ViewGroup, but its children are the adapter's item views, so its
        // selected item, printed above, stands in for them.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printControls(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
